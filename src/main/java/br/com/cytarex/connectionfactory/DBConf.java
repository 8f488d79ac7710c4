package br.com.cytarex.connectionfactory;

/**
 * Dados de configuração de uma conexão com banco de dados: servidor, porta, usuário, senha,
 * schema e o SGBD utilizado.
 */
public class DBConf {

	private String host;
	private String port;
	private String user;
	private String pass;
	private String schema;
	private DBConnections sgbd;

	/**
	 * The values are stored as given, with no validation, so any of them may be null. The port
	 * stays text. The class has no setters, so a built instance never changes.
	 */
	public DBConf(String host, String port, String user, String pass, String schema, DBConnections sgbd) {
		this.host = host;
		this.port = port;
		this.user = user;
		this.pass = pass;
		this.schema = schema;
		this.sgbd = sgbd;
	}

	public String getHost() {
		return host;
	}

	public String getPort() {
		return port;
	}

	public String getUser() {
		return user;
	}

	public String getPass() {
		return pass;
	}

	public String getSchema() {
		return schema;
	}

	public DBConnections getSgbd() {
		return sgbd;
	}
}
