/*
 * Creates a price survey for the session's company and returns its new id. It first validates the
 * inputs and then resolves the store, the items, the competitors and the operators. The store and
 * items are read from the company's client database "central". The competitors and operators are
 * read from the system database and must each belong to the session's company. Only after every
 * lookup succeeds does it insert the survey row and one child row per item, competitor and
 * operator. These inserts run on a single non-auto-commit system connection and become permanent
 * together at one commit. Failures are translated by ExceptionUtils using a separate log
 * connection, and all three connections are closed at the end.
 */
package br.com.cytarex.pesquisa.precos;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.dao.ConcorrenteDAO;
import br.com.cytarex.dao.ConcorrenteDAOJDBC;
import br.com.cytarex.dao.ItemDAO;
import br.com.cytarex.dao.ItemDAOJDBC;
import br.com.cytarex.dao.OperadorDAO;
import br.com.cytarex.dao.OperadorDAOJDBC;
import br.com.cytarex.dao.PesquisaConcorrenteDAO;
import br.com.cytarex.dao.PesquisaConcorrenteDAOJDBC;
import br.com.cytarex.dao.PesquisaDAO;
import br.com.cytarex.dao.PesquisaDAOJDBC;
import br.com.cytarex.dao.PesquisaItensDAO;
import br.com.cytarex.dao.PesquisaItensDAOJDBC;
import br.com.cytarex.dao.PesquisaOperadorDAO;
import br.com.cytarex.dao.PesquisaOperadorDAOJDBC;
import br.com.cytarex.dao.SefContribuinteDAO;
import br.com.cytarex.dao.SefContribuinteDAOJDBC;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.Concorrente;
import br.com.cytarex.modelo.Item;
import br.com.cytarex.modelo.Operador;
import br.com.cytarex.modelo.Pesquisa;
import br.com.cytarex.modelo.PesquisaConcorrente;
import br.com.cytarex.modelo.PesquisaItens;
import br.com.cytarex.modelo.PesquisaOperador;
import br.com.cytarex.modelo.SefContribuinte;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.LOG;
import br.com.cytarex.utils.SessionObject;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class IniciarPesquisaDePrecoRN {

	/**
	 * Provides the company id stamped on the survey, the company whose client database is opened,
	 * and the context for ExceptionUtils.
	 */
	private SessionObject sessionObject;

	public IniciarPesquisaDePrecoRN(SessionObject sessionObject) {
		this.sessionObject = sessionObject;
	}

	/**
	 * mapIdsItensESetor maps an item's nInterno to the sector text stored with it; the method
	 * returns the id read back from the inserted survey row.
	 */
	public Integer inicia(HashMap<Integer, String> mapIdsItensESetor, int[] idsConcorrentes, int[] idsOperadores,
			Date dataInicial, Date dataFinal, String nome, Integer nLoja) throws RNException {

		Connection conDB = null;
		Connection conServerDBLogs = null;
		Connection conDBUser = null;

		try {

			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			// The client database is used only for read-only lookups of the store and the items.
			conDBUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(),
					"central"));
			conDB = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			// Every survey insert below shares this connection, so either the whole set is
			// committed or nothing is.
			conDB.setAutoCommit(false);

			// Runs before any lookup, so invalid arguments are rejected without touching the
			// databases.
			validaCampos(mapIdsItensESetor, idsConcorrentes, idsOperadores, dataInicial, dataFinal, nLoja);

			SefContribuinteDAO sefContribuinteDAO = new SefContribuinteDAOJDBC(conDBUser);
			// Confirms that the requested store number exists in the company's own data before
			// anything is written.
			SefContribuinte loja = sefContribuinteDAO.buscaPorNLoja(nLoja);

			if (loja == null)
				throw new RNException("Loja inválida!", TIPO_LOG.ATIVIDADE,
						"A loja " + nLoja + " para " + getClass() + " não existe!", LOG.USUARIO);

			ItemDAO itemDAO = new ItemDAOJDBC(conDBUser);
			ArrayList<Item> itens = new ArrayList<>();
			// All items are resolved before any insert, so one unknown nInterno aborts the whole
			// survey; for example, keys 101 and 999 with 999 missing throw before the survey row
			// exists.
			for (Map.Entry<Integer, String> entry : mapIdsItensESetor.entrySet()) {

				Item item = itemDAO.buscaPorNInterno(entry.getKey());
				if (item == null)
					throw new RNException("Item de cod " + entry.getKey() + " não cadastrado!", TIPO_LOG.ATIVIDADE,
							"O item com nInterno " + entry.getKey() + " não existe no banco de dados para iniciar pesquisa!",
							LOG.USUARIO);
				itens.add(item);
			}

			ConcorrenteDAO concorrenteDAO = new ConcorrenteDAOJDBC(conDB);
			ArrayList<Concorrente> concorrentes = new ArrayList<>();
			for (int idConcorrente : idsConcorrentes) {
				Concorrente concorrente = concorrenteDAO.buscaPorId(idConcorrente);
				if(concorrente == null)
					throw new RNException("Concorrente de cod "+idConcorrente+ " não cadastrado!", TIPO_LOG.ATIVIDADE,
							"O concorrente com id " + idConcorrente + " não existe no banco de dados para iniciar pesquisa!", LOG.USUARIO);
				// Objects.equals compares the ids by value and tolerates nulls without throwing.
				if (!Objects.equals(concorrente.getIdEmpresa(), sessionObject.getEmpresa().getIdEmpresa()))
					throw new RNException("Concorrente de cod " + idConcorrente + " inválido!", TIPO_LOG.ATIVIDADE,
							"O concorrente com id " + idConcorrente
									+ " pertence a outra empresa e não pode ser usado para iniciar pesquisa!",
							LOG.USUARIO);
				concorrentes.add(concorrente);
			}

			OperadorDAO operadorDAO = new OperadorDAOJDBC(conDB);
			ArrayList<Operador> operadores = new ArrayList<>();
			// Ids are not de-duplicated, so an array such as {3, 3} resolves operator 3 twice and
			// later inserts two link rows for it.
			for (int idOperador : idsOperadores) {
				Operador operador = operadorDAO.buscaPorId(idOperador);
				if(operador == null)
					throw new RNException("Operador de cod "+idOperador+ " não cadastrado!", TIPO_LOG.ATIVIDADE,
							"O operador com id " + idOperador + " não existe no banco de dados para iniciar pesquisa!", LOG.USUARIO);
				if (!Objects.equals(operador.getIdEmpresa(), sessionObject.getEmpresa().getIdEmpresa()))
					throw new RNException("Operador de cod " + idOperador + " inválido!", TIPO_LOG.ATIVIDADE,
							"O operador com id " + idOperador
									+ " pertence a outra empresa e não pode ser usado para iniciar pesquisa!",
							LOG.USUARIO);
				operadores.add(operador);
			}
			
			PesquisaDAO pesquisaDAO = new PesquisaDAOJDBC(conDB);

			Pesquisa pesquisa = new Pesquisa();
			pesquisa.setIdEmpresa(sessionObject.getEmpresa().getIdEmpresa());
			// A blank or whitespace-only name is stored as null; any other name is kept untrimmed,
			// so " Feira " is saved with its spaces.
			pesquisa.setNome((nome.trim().length() < 1) ? null : nome);
			pesquisa.setDataInicio(dataInicial);
			pesquisa.setDataFim(dataFinal);
			pesquisa.setnLoja(nLoja);

			// The value returned by insere is used as the survey id and the row is read back, so
			// getIdPesquisa is available for the child rows below.
			pesquisa = pesquisaDAO.buscaPorId(pesquisaDAO.insere(pesquisa));
			
			PesquisaItensDAO pesquisaItensDAO = new PesquisaItensDAOJDBC(conDB);
			for (Item item : itens) {
				PesquisaItens pesquisaItens = new PesquisaItens();
				pesquisaItens.setIdPesquisa(pesquisa.getIdPesquisa());
				pesquisaItens.setSku(item.getCodigoBarra());
				pesquisaItens.setDescItem(item.getDescricao());
				// The sector is looked up by the loaded item's nInterno, which relies on it
				// equalling the map key used to find the item; key 101 mapped to "Hortifruti"
				// stores "Hortifruti".
				pesquisaItens.setSetor(mapIdsItensESetor.get(item.getnInterno()));
				pesquisaItensDAO.insere(pesquisaItens);
			}
			
			PesquisaConcorrenteDAO pesquisaConcorrenteDAO = new PesquisaConcorrenteDAOJDBC(conDB);
			for (Concorrente concorrente : concorrentes) {
				PesquisaConcorrente pesquisaConcorrente = new PesquisaConcorrente();
				pesquisaConcorrente.setIdPesquisa(pesquisa.getIdPesquisa());
				pesquisaConcorrente.setIdConcorrente(concorrente.getIdConcorrente());
				pesquisaConcorrenteDAO.insere(pesquisaConcorrente);
			}
			
			PesquisaOperadorDAO pesquisaOperadorDAO = new PesquisaOperadorDAOJDBC(conDB);
			for (Operador operador : operadores) {
				PesquisaOperador pesquisaOperador = new PesquisaOperador();
				pesquisaOperador.setIdPesquisa(pesquisa.getIdPesquisa());
				pesquisaOperador.setIdOperador(operador.getIdOperador());
				pesquisaOperadorDAO.insere(pesquisaOperador);
			}
			
			// Reached only when every insert has succeeded; any exception thrown earlier skips
			// this commit.
			conDB.commit();
			
			return pesquisa.getIdPesquisa();

		} catch (SQLException sqlException) {

			throw ExceptionUtils.trataException(sqlException, conServerDBLogs, sessionObject);

		} catch (DAOException daoException) {

			throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);

		} catch (ConnectionException connectionException) {

			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);

		} catch (RNException rnException) {

			throw ExceptionUtils.trataRNException(rnException, conServerDBLogs, sessionObject);

		} finally {

			try {
				// Each connection is closed in its own try, so a null connection or a failing
				// close does not stop the others from being closed.
				conDBUser.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento da conexão com banco de dados em " + getClass());
			}
			
			try {
				conDB.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento da conexão com banco de dados em " + getClass());
			}

			try {
				conServerDBLogs.close();
			} catch (Exception e) {
				System.err.println("Erro no fechmaneto da conexão com banco de dados em " + getClass());
			}

		}
	}

	/**
	 * Checks run in a fixed order and the first failing one throws: items, competitors, operators,
	 * dates, then store.
	 */
	private void validaCampos(HashMap<Integer, String> mapIdsItensESetor, int[] idsConcorrentes, int[] idsOperadores,
			Date dataInicio, Date dataFim, Integer nLoja) throws RNException {

		if (mapIdsItensESetor == null)
			throw new RNException("Você não pode iniciar uma pesquisa sem itens!", TIPO_LOG.ATIVIDADE,
					"O map de itens para inicio de pesquisa é nulo!", LOG.USUARIO);
		if (mapIdsItensESetor.size() < 1)
			throw new RNException("Você não pode iniciar uma pesquisa sem itens!", TIPO_LOG.ATIVIDADE,
					"O map de itens não possui nenhum item!", LOG.USUARIO);

		if (idsConcorrentes == null)
			throw new RNException("Você não pode iniciar uma pesquisa sem concorrentes!", TIPO_LOG.ATIVIDADE,
					"O array de concorrentes para inicio de pesquisa é nulo!", LOG.USUARIO);
		if (idsConcorrentes.length < 1)
			throw new RNException("Você não pode iniciar uma pesquisa sem concorrentes!", TIPO_LOG.ATIVIDADE,
					"O array de concorrentes não possui nenhum concorrente!", LOG.USUARIO);

		if (idsOperadores == null)
			throw new RNException("Você não pode iniciar uma pesquisa sem operadores!", TIPO_LOG.ATIVIDADE,
					"O array de operadores para inicio de pesquisa é nulo!", LOG.USUARIO);
		if (idsOperadores.length < 1)
			throw new RNException("Você não pode iniciar uma pesquisa sem operadores!", TIPO_LOG.ATIVIDADE,
					"O array de operadores não possui nenhum operador!", LOG.USUARIO);

		// Both dates are required; equal dates pass because after is strict, while a start one day
		// later than the end throws.
		if (dataInicio != null && dataFim != null) {
			if (dataInicio.after(dataFim))
				throw new RNException("A data inicial não pode ser após a data final!", TIPO_LOG.ATIVIDADE,
						"Data de inicio para " + getClass() + " é posterior a data final da pesquisa!", LOG.USUARIO);
		} else {
			throw new RNException("Informe a data inicial e final da pesquisa!", TIPO_LOG.ATIVIDADE,
					"Data de inicio ou data final é nula!", LOG.USUARIO);
		}

		// Only null is rejected here; whether the store exists is checked afterwards against the
		// client database.
		if (nLoja == null)
			throw new RNException("Loja inválida!", TIPO_LOG.ATIVIDADE,
					"A loja para " + getClass() + " é nula!", LOG.USUARIO);

	}

}
