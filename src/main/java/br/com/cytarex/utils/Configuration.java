package br.com.cytarex.utils;

import br.com.cytarex.connectionfactory.DBConf;
import br.com.cytarex.connectionfactory.DBConnections;
import br.com.cytarex.modelo.Empresa;

/**
 * Static holder for the database settings the application connects with; every value here is fixed
 * in code and shared by all callers.
 */
public class Configuration {
	
	/** Informa se está em ambiente de produção */
	public static final boolean ENVIRONMENT_PRODUCTION = true;

	/** Configurações padrão de acesso ao servidor de banco. */
	private static String defaultServerHost = "localhost";
	private static String defaultServerDBPort = "3306";
	private static String defaultServerDBUser = "usuario_interno";
	private static String defaultServerDBPass = "CHANGE_ME";
	private static String defaultServerDBSystemSchema = "rcnet_bi";
	private static DBConnections defaultDBClient = DBConnections.MYSQL;

	/**
	 * Gera uma configuração de conexão ao banco de dados da aplicação, com as informações definidas nesta classe.
	 * 
	 * @return DBConf -> conexão ao bancod de dados da aplicação
	 */
	public static DBConf getSystemDBConf() {
		// Each call builds a new DBConf from the static defaults, so callers never share one
		// instance.
		DBConf dbConf = new DBConf(defaultServerHost, defaultServerDBPort, defaultServerDBUser, defaultServerDBPass, defaultServerDBSystemSchema, defaultDBClient);
		return dbConf;
	}

	/**
	 * Gera uma configuração de conexão ao banco de dados de um cliente, com base nas informações da empresa.
	 * 
	 * @param empresa EMPRESA -> informações da empresa a serem utilizadas para gerar a conexão ao banco de dados
	 * @return DBConf -> conexão ao bancod de dados do cliente
	 */
	public static DBConf getClientDBConf(Empresa empresa, String schema) {
		// Host, port, user and password come from the company record, while the schema is chosen
		// by the caller; the client type always matches the application database.
		return new DBConf(empresa.getIpServidor(), empresa.getPortaBanco(), empresa.getUsuarioBanco(), empresa.getSenhaBanco(), schema, defaultDBClient);
	}

}
