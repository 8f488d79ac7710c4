/*
 * Builds the list of surveys that an authenticated, active operator can still fill in on a mobile
 * device. The operator is checked as in the other mobile classes. The company's surveys are then
 * loaded from the system database, and the company record is used to open a second connection to
 * that client's "central" database. From there the code reads a map of stores. Each survey is
 * copied into a PesquisaAndroid with its operators, store, items and the competitors that have no
 * prices yet. The survey is kept only if its end date has not passed and at least one such
 * competitor remains. Three connections are opened and closed in finally.
 */
package br.com.cytarex.rn.mobile;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.dao.EmpresaDAO;
import br.com.cytarex.dao.EmpresaDAOJDBC;
import br.com.cytarex.dao.OperadorDAO;
import br.com.cytarex.dao.OperadorDAOJDBC;
import br.com.cytarex.dao.PesquisaConcorrenteDAO;
import br.com.cytarex.dao.PesquisaConcorrenteDAOJDBC;
import br.com.cytarex.dao.PesquisaDAO;
import br.com.cytarex.dao.PesquisaDAOJDBC;
import br.com.cytarex.dao.PesquisaItemConcorrenteDAO;
import br.com.cytarex.dao.PesquisaItemConcorrenteDAOJDBC;
import br.com.cytarex.dao.PesquisaItensDAO;
import br.com.cytarex.dao.PesquisaItensDAOJDBC;
import br.com.cytarex.dao.PesquisaOperadorDAO;
import br.com.cytarex.dao.PesquisaOperadorDAOJDBC;
import br.com.cytarex.dao.SefContribuinteDAO;
import br.com.cytarex.dao.SefContribuinteDAOJDBC;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.Empresa;
import br.com.cytarex.modelo.Operador;
import br.com.cytarex.modelo.Pesquisa;
import br.com.cytarex.modelo.PesquisaConcorrente;
import br.com.cytarex.modelo.SefContribuinte;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.rest.api.PesquisaAndroid;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.LOG;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class SincronizaPesquisasRN {

	/**
	 * Returns an empty list when no survey qualifies. Validation and credential failures raise
	 * RNException.
	 */
	public ArrayList<PesquisaAndroid> sincroniza(final String login, final String senha) throws RNException {

		Connection conDB = null;
		// This connection is only opened after the company is found, so it stays null if anything
		// fails earlier.
		Connection conDBEmpresa = null;
		Connection conServerDBLogs = null;

		try {
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			conDB = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());

			// executa as regras de negócio			
			// login deve ser not null, não vazio e << 45 caracteres			
			if (login == null) {
				throw new RNException("Login inválido!", TIPO_LOG.ATIVIDADE,
						"Login de operador sem sucesso, login é nulo!", LOG.SISTEMA);
			} else if (login.length() > 45 || login.length() < 3) {
				throw new RNException("Login inválido!", TIPO_LOG.ATIVIDADE, "Login de operador sem sucesso, login "
						+ login + " é inválido!", LOG.SISTEMA);
			}

			// senha deve ser not null, não vazio e << 20 caracteres
			if (senha == null) {
				throw new RNException("Senha inválida!", TIPO_LOG.ATIVIDADE, "Login de operador sem sucesso, senha é nulo!", LOG.SISTEMA);
			} else if (senha.length() > 20 || senha.length() < 5) {
				throw new RNException("Senha inválida!", TIPO_LOG.ATIVIDADE, "Login de operador sem sucesso, senha é inválida!", LOG.SISTEMA);
			}

			// cria o DAO do operador      
			OperadorDAO operadorDAO = new OperadorDAOJDBC(conDB);
			// A single lookup by login and password means an unknown login and a wrong password
			// both give null.
			final Operador operador = operadorDAO.buscaPorLoginESenha(login, senha);
			if (operador == null) {
				throw new RNException("Acesso negado!", TIPO_LOG.ATIVIDADE,
						"Não foi possível sincronizar dados de login porque o operador é nulo!", LOG.SISTEMA);
			}
			if (!operador.isAtivo()) {
				throw new RNException("Acesso negado!", TIPO_LOG.ATIVIDADE, "Operador com id " + operador.getIdOperador()
						+ " não pode sincronizar dados de login porque ele está desativado!", LOG.SISTEMA);
			}

			// lista as pesquisas da empresa do operador
			final PesquisaDAO pesquisaDAO = new PesquisaDAOJDBC(conDB);
			// Every DAO here shares conDB. Only the store map comes from the client database.
			ArrayList<Pesquisa> pesquisas = pesquisaDAO.listaPorEmpresa(operador.getIdEmpresa());
			final PesquisaConcorrenteDAO pesquisaConcorrenteDAO = new PesquisaConcorrenteDAOJDBC(conDB);
			final PesquisaOperadorDAO pesquisaOperadorDAO = new PesquisaOperadorDAOJDBC(conDB);
			final PesquisaItensDAO pesquisaItensDAO = new PesquisaItensDAOJDBC(conDB);
			final PesquisaItemConcorrenteDAO pesquisaItemConcorrenteDAO = new PesquisaItemConcorrenteDAOJDBC(conDB);

			// pega a empresa para se conectar ao DB de cada cliente
			EmpresaDAO empresaDAO = new EmpresaDAOJDBC(conDB);
			// The company found here supplies the settings that Configuration.getClientDBConf
			// turns into the client connection.
			Empresa empresa = empresaDAO.buscaPorId(operador.getIdEmpresa());

			// conecta no DB da empresa
			conDBEmpresa = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(empresa, "central"));

			final SefContribuinteDAO sefContribuinteDAO = new SefContribuinteDAOJDBC(conDBEmpresa);
			// Stores are keyed by an Integer that is matched against each survey's getnLoja(). A
			// survey whose store number is missing gets a null store, because Map.get returns null
			// for an absent key.
			final Map<Integer, SefContribuinte> lojas = sefContribuinteDAO.mapeiaLojas();

			ArrayList<PesquisaAndroid> pesquisasAndroid = new ArrayList<>();
			// valida a lista de pesquisas para remover pesquisas nas quais todos os concorrentes já receberam preços
			for (Pesquisa pesquisa : pesquisas) {
				PesquisaAndroid pesquisaAndroid = new PesquisaAndroid();
				pesquisaAndroid.setIdPesquisa(pesquisa.getIdPesquisa());
				pesquisaAndroid.setNome(pesquisa.getNome());
				pesquisaAndroid.setIdEmpresa(pesquisa.getIdEmpresa());
				pesquisaAndroid.setDataInicio(pesquisa.getDataInicio());
				pesquisaAndroid.setDataFim(pesquisa.getDataFim());
				// preenche a lista de operadores
				pesquisaAndroid.setOperadores(pesquisaOperadorDAO.listaPorPesquisa(pesquisa.getIdPesquisa()));
				// preenche a loja e valida a lista de concorrentes da pesquisa
				pesquisaAndroid.setLoja(lojas.get(pesquisa.getnLoja()));
				ArrayList<PesquisaConcorrente> todosConcorrentesDaPesquisa = pesquisaConcorrenteDAO.listaPorPesquisa(pesquisa.getIdPesquisa());
				// percorre os concorrentes da pesquisa para ver se há pelo menos um que não recebeu preços
				// nessa pesquisa
				ArrayList<PesquisaConcorrente> concorrentesQueNaoReceberamPreco = new ArrayList<>();
				// A competitor counts as still pending when the item query for this survey and
				// competitor returns an empty list. For example, if 3 competitors are linked and 2
				// already have priced items, 1 is kept.
				for (PesquisaConcorrente pesquisaConcorrente : todosConcorrentesDaPesquisa) {
					if (pesquisaItemConcorrenteDAO.listaPorPesquisaEConcorrente(pesquisa.getIdPesquisa(),
							pesquisaConcorrente.getIdConcorrente()).size() <= 0) {
						concorrentesQueNaoReceberamPreco.add(pesquisaConcorrente);
					}
				}
				pesquisaAndroid.setConcorrentes(concorrentesQueNaoReceberamPreco);
				// preenche os itens da pesquisa
				pesquisaAndroid.setItens(pesquisaItensDAO.listaPorPesquisa(pesquisa.getIdPesquisa()));				
				// adiciona a pesquisa aos pesquisaAndroid se a data final ainda não passou e tiver ainda 
				// pelo menos um concorrente que não recebeu os preços
				if (!pesquisaAndroid.getDataFim().before(new Date()) && concorrentesQueNaoReceberamPreco.size() > 0) {
					pesquisasAndroid.add(pesquisaAndroid);
				}
			}			
			// OK, retorna a lista de pesquisasAndroid
			return pesquisasAndroid;
		} catch (DAOException daoException) {
			// Unlike the other mobile classes, each exception is rebuilt with the same message,
			// log type and stack but with LOG.SISTEMA as its last argument before it is handed on.
			throw ExceptionUtils.trataDAOException(new DAOException(daoException.getMessage(), daoException.getTipo_log(), 
					daoException.getPilha(), LOG.SISTEMA), conServerDBLogs, null);
		} catch (ConnectionException connectionException) {
			throw ExceptionUtils.trataConnectionException(new ConnectionException(connectionException.getMessage(), connectionException.getTipo_log(), 
					connectionException.getPilha(), LOG.SISTEMA), conServerDBLogs, null);
		} catch (RNException rnException) {
			throw ExceptionUtils.trataRNException(new RNException(rnException.getMessage(), rnException.getTipo_log(), 
					rnException.getPilha(), LOG.SISTEMA), conServerDBLogs, null);
		} finally {
			// Three separate close attempts, each absorbing any exception, so one failure does not
			// stop the other closes.
			try {
				conDB.close();
			} catch (Exception ex) {
				System.err.println("Erro no fechamento da conexão com banco de dados em " + this.getClass());
			}
			try {
				conDBEmpresa.close();
			} catch (Exception ex) {
				System.err.println("Erro no fechamento da conexão com banco de dados em " + this.getClass());
			}
			try {
				conServerDBLogs.close();
			} catch (Exception ex) {
				System.err.println("Erro no fechamento da conexão com banco de dados em " + this.getClass());
			}
		}
	}
}
