/*
 * Builds two purchase-note reports from the client's central database: one that groups each chosen
 * store's notes by supplier, and one that lists a single supplier's notes per store. Both gera
 * overloads follow the same path. They open the log and client connections, validate input through
 * validaDados, load and sort the stores, fetch each store's purchases in the date range, drop
 * those that fail the filters, then fill the report and copy the request parameters onto it.
 * RNException, DAOException and ConnectionException are passed to ExceptionUtils with the log
 * connection, and finally closes both connections.
 */
package br.com.cytarex.relatorios.notas;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.dao.ComprasDAO;
import br.com.cytarex.dao.ComprasDAOJDBC;
import br.com.cytarex.dao.FornecedorDAO;
import br.com.cytarex.dao.FornecedorDAOJDBC;
import br.com.cytarex.dao.SefContribuinteDAO;
import br.com.cytarex.dao.SefContribuinteDAOJDBC;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.Compras;
import br.com.cytarex.modelo.Fornecedor;
import br.com.cytarex.modelo.SefContribuinte;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.GeneralUtils;
import br.com.cytarex.utils.LOG;
import br.com.cytarex.utils.SessionObject;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RelatorioNotasRN {

	/**
	 * Session of the caller; its getEmpresa picks the client database, and the session is handed
	 * to ExceptionUtils with every error.
	 */
	private SessionObject sessionObject;

	public RelatorioNotasRN(SessionObject sessionObject) {
		super();
		this.sessionObject = sessionObject;
	}

	/**
	 * Returns a report keyed by store number, where each store groups its filtered purchases by
	 * supplier; apenasSimplesNacional must be non-null because it is unboxed in an if.
	 */
	public RelatorioLojasFornecedores gera(Date dataInicial, Date dataFinal, Integer[] nLojas, String[] movimentacoes,
			String[] tiposNota, TIPO tipo, Boolean apenasSimplesNacional) throws RNException {

		Connection conDBUser = null, conServerDBLogs = null;
		try {
			// The log connection is opened first, so the catch handlers already have it when the
			// client connection or validation fails.
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			conDBUser = ConnectionFactory
					.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));
			// Validation runs after both connections are open, so its RNException reaches
			// trataRNException together with the log connection.
			validaDados(dataInicial, dataFinal, nLojas, movimentacoes, tiposNota, tipo, apenasSimplesNacional);

			SefContribuinteDAO sefContribuinteDAO = new SefContribuinteDAOJDBC(conDBUser);
			ArrayList<SefContribuinte> listLojas = new ArrayList<SefContribuinte>();
			// Each store number is looked up one at a time; a null result for any of them aborts
			// the report with a user-facing RNException.
			for (Integer nLoja : nLojas) {
				listLojas.add(sefContribuinteDAO.buscaPorNLoja(nLoja));
			}
			if (listLojas.contains(null) || nLojas.length != listLojas.size()) {
				throw new RNException(new StringBuilder("N\u00e3o foi poss\u00edvel localizar todas as lojas!").toString(), TIPO_LOG.ATIVIDADE, new StringBuilder("N\u00e3o foi poss\u00edvel lozalizar todas as lojas para ").append(getClass()).append("!").toString(), LOG.USUARIO);
			}
			// Sorting by store number makes the LinkedHashMap below keep stores in ascending
			// order, e.g. nLojas {3, 1, 2} yields stores 1, 2, 3 in the report.
			listLojas.sort(new Comparator<SefContribuinte>() {
				@Override
				public int compare(SefContribuinte s1, SefContribuinte s2) {
					return s1.getnLoja().compareTo(s2.getnLoja());
				}
			});
			RelatorioLojasFornecedores relatorio = new RelatorioLojasFornecedores();
			// Keyed by store number; a repeated number in nLojas collapses into one entry, so each
			// store is queried only once in the loop below.
			LinkedHashMap<Integer, RelatorioLojasFornecedores.Loja> lojas = new LinkedHashMap<>();
			for (SefContribuinte sef : listLojas) {
				lojas.put(sef.getnLoja(), relatorio.new Loja(sef));
			}
			FornecedorDAO fornecedorDAO = new FornecedorDAOJDBC(conDBUser);
			// All suppliers are loaded once into a map by supplier code, which the Simples filter
			// and the creation of supplier groups both reuse.
			Map<Integer, Fornecedor> mapFornecedores = fornecedorDAO.mapeiaComCodFornecedor();
			List<String> movsList = Arrays.asList(movimentacoes), tiposList = Arrays.asList(tiposNota);

			ComprasDAO comprasDAO = new ComprasDAOJDBC(conDBUser);
			for (RelatorioLojasFornecedores.Loja loja : lojas.values()) {
				List<Compras> compras = comprasDAO.listaPorLojaComDataRectoEntre(dataInicial, dataFinal,
						loja.getnLoja());

				// Keeps only purchases whose supplier has a Simples flag other than 0.
				if (apenasSimplesNacional) {
					compras.removeIf(c -> mapFornecedores.get(c.getCodFornec()).getSimples().equals(Integer.valueOf(0)));
				}
				switch (tipo) {
				case TOTAIS_DIFERENTES:
					// TOTAIS_DIFERENTES keeps only notes whose total differs from the products
					// total; TODAS skips this filter.
					compras.removeIf(c -> c.getTotalNota().equals(c.getTotalProdutos()));
					break;
				default:
					break;
				}
				// A purchase stays only if both its movement and its note type were requested:
				// with movimentacoes {"A"} and tiposNota {"X"}, a note with movement "A" and type
				// "Y" is removed.
				compras.removeIf(c -> !(movsList.contains(c.getMovimentacao()) && tiposList.contains(c.getTipo())));

				// Groups the remaining purchases by supplier code: a supplier's first purchase
				// creates its FornecedorNotas from the supplier map and registers it, and later
				// ones are added to it. For example, purchases from suppliers 10, 10 and 20 give
				// two groups, with 10 holding two notes.
				compras.forEach(c -> {
					RelatorioLojasFornecedores.Loja.FornecedorNotas fornecedor = loja.getFornecedores().get(c.getCodFornec());
					if (fornecedor != null) {
						fornecedor.adicionaCompra(c);
					} else {
						fornecedor = loja.new FornecedorNotas(mapFornecedores.get(c.getCodFornec()));
						fornecedor.adicionaCompra(c);
						loja.getFornecedores().put(fornecedor.getCodFornecedor(), fornecedor);
					}
				});
			}
			// The request parameters are copied onto the report alongside the stores.
			relatorio.setMovimentacoes(movimentacoes);
			relatorio.setTipo(tipo);
			relatorio.setTiposNota(tiposNota);
			relatorio.setDataInicial(dataInicial);
			relatorio.setDataFinal(dataFinal);
			relatorio.setLojas(lojas);

			return relatorio;
		} catch (RNException rnException) {
			throw ExceptionUtils.trataRNException(rnException, conServerDBLogs, sessionObject);
		} catch (DAOException daoException) {
			throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);
		} catch (ConnectionException connectionException) {
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
		} finally {
			// Each close has its own try, so a failure closing the client connection still lets
			// the log connection close; a connection left null because opening failed also lands
			// in the catch and only prints a message.
			try {
				conDBUser.close();
			} catch (Exception exception) {
				System.err.println(
						new StringBuilder("Erro no fechamento da conex\u00e3o com banco de dados em ").append(getClass()).toString());
			}
			try {
				conServerDBLogs.close();
			} catch (Exception exception) {
				System.err.println(
						new StringBuilder("Erro no fechamento da conex\u00e3o com banco de dados em ").append(getClass()).toString());
			}
		}
	}

	/**
	 * Returns a report for one supplier, given by code or name, with its filtered purchases listed
	 * under each requested store.
	 */
	public RelatorioFornecedorLojas gera(String nomeOuCodFornec, Date dataInicial, Date dataFinal, Integer[] nLojas,
			String[] movimentacoes, String[] tiposNota, TIPO tipo, Boolean apenasSimplesNacional) throws RNException {
		Connection conDBUser = null, conServerDBLogs = null;
		try {
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			conDBUser = ConnectionFactory
					.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));
			validaDados(nomeOuCodFornec, dataInicial, dataFinal, nLojas, movimentacoes, tiposNota, tipo, apenasSimplesNacional);
			SefContribuinteDAO sefContribuinteDAO = new SefContribuinteDAOJDBC(conDBUser);
			ArrayList<SefContribuinte> listLojas = new ArrayList<SefContribuinte>();
			for (Integer nLoja : nLojas) {
				listLojas.add(sefContribuinteDAO.buscaPorNLoja(nLoja));
			}
			if (listLojas.contains(null) || nLojas.length != listLojas.size()) {
				throw new RNException("N\u00e3o foi poss\u00edvel localizar todas as lojas!", TIPO_LOG.ATIVIDADE, new StringBuilder("N\u00e3o foi poss\u00edvel lozalizar todas as lojas para ").append(getClass()).append("!").toString(), LOG.USUARIO);
			}
			listLojas.sort(new Comparator<SefContribuinte>() {
				@Override
				public int compare(SefContribuinte s1, SefContribuinte s2) {
					return s1.getnLoja().compareTo(s2.getnLoja());
				}
			});

			FornecedorDAO fornecedorDAO = new FornecedorDAOJDBC(conDBUser);
			Fornecedor fornecedor;
			// Input that GeneralUtils.soNumero accepts as digits only is looked up as a supplier
			// code, and anything else by name: "123" searches code 123, "abc" searches the name.
			if (GeneralUtils.soNumero(nomeOuCodFornec)) {
				fornecedor = fornecedorDAO.buscaPorCodFornecedor(Integer.valueOf(nomeOuCodFornec));
			} else {
				fornecedor = fornecedorDAO.buscaPorNome(nomeOuCodFornec);
			}
			if (fornecedor == null) {
				throw new RNException(new StringBuilder("Fornecedor '").append(nomeOuCodFornec).append("' n\u00e3o encontrado!").toString(), TIPO_LOG.ATIVIDADE, new StringBuilder("N\u00e3o foi poss\u00edvel lozalizar o fornecedor '").append(nomeOuCodFornec).append("' para ").append(getClass()).append("!").toString(), LOG.USUARIO);
			}
			// Here the Simples check applies to the single supplier, so a supplier flagged 0 fails
			// the whole request instead of filtering out notes.
			if (apenasSimplesNacional) {
				if (fornecedor.getSimples().equals(Integer.valueOf(0))) {
					throw new RNException(new StringBuilder("Fornecedor '").append(nomeOuCodFornec).append("' n\u00e3o \u00e9 Simples Nacional!").toString(), TIPO_LOG.ATIVIDADE, new StringBuilder("O fornecedor '").append(nomeOuCodFornec).append(" n\u00e3o \u00e9 Simples Nacional ' para ").append(getClass()).append("!").toString(), LOG.USUARIO);
				}
			}

			RelatorioFornecedorLojas relatorio = new RelatorioFornecedorLojas();
			LinkedHashMap<Integer, RelatorioFornecedorLojas.Loja> lojas = new LinkedHashMap<>();
			for (SefContribuinte sef : listLojas) {
				lojas.put(sef.getnLoja(), relatorio.new Loja(sef));
			}
			// The stores now live in the map; the list is not read after this point.
			listLojas.clear();
			List<String> movsList = Arrays.asList(movimentacoes);
			List<String> tiposList = Arrays.asList(tiposNota);

			ComprasDAO comprasDAO = new ComprasDAOJDBC(conDBUser);
			// Purchases come back already limited to this supplier, so only the note-total filter
			// and the movement/type filter follow.
			for (Integer nLoja : nLojas) {
				ArrayList<Compras> compras = comprasDAO.listaPorLojaEFornecComDataRectoEntre(dataInicial, dataFinal,
						nLoja, fornecedor.getCodFornecedor());

				switch (tipo) {
				case TOTAIS_DIFERENTES:
					compras.removeIf(c -> c.getTotalNota().equals(c.getTotalProdutos()));
					break;
				default:
					break;
				}
				compras.removeIf(c -> !(movsList.contains(c.getMovimentacao()) && tiposList.contains(c.getTipo())));

				// Every store number was resolved above, so this lookup finds the Loja that
				// collects this store's notes.
				RelatorioFornecedorLojas.Loja loja = lojas.get(nLoja);
				compras.forEach(c -> {
					loja.adicionaCompra(c);
				});
			}
			relatorio.setMovimentacoes(movimentacoes);
			relatorio.setTipo(tipo);
			relatorio.setTiposNota(tiposNota);
			relatorio.setDataInicial(dataInicial);
			relatorio.setDataFinal(dataFinal);
			relatorio.setFornecedor(fornecedor);
			relatorio.setLojas(lojas);

			return relatorio;
		} catch (RNException rnException) {
			throw ExceptionUtils.trataRNException(rnException, conServerDBLogs, sessionObject);
		} catch (DAOException daoException) {
			throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);
		} catch (ConnectionException connectionException) {
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
		} finally {
			try {
				conDBUser.close();
			} catch (Exception exception) {
				System.err.println(
						new StringBuilder("Erro no fechamento da conex\u00e3o com banco de dados em ").append(getClass()).toString());
			}
			try {
				conServerDBLogs.close();
			} catch (Exception exception) {
				System.err.println(
						new StringBuilder("Erro no fechamento da conex\u00e3o com banco de dados em ").append(getClass()).toString());
			}
		}
	}

	/**
	 * Rejects null dates, a start after the end, and null or empty store, movement and note-type
	 * arrays, throwing a user-facing RNException at the first failure.
	 */
	private void validaDados(Date dataInicial, Date dataFinal, Integer[] nLojas, String[] movimentacoes,
			String[] tiposNota, TIPO tipo, Boolean apenasSimplesNacional) throws RNException {
		if (dataInicial == null) {
			throw new RNException("Data inicial inv\u00e1lida!", TIPO_LOG.ATIVIDADE, new StringBuilder("A data inicial para ").append(getClass()).append(" est\u00e1 nula!").toString(), LOG.USUARIO);
		}
		if (dataFinal == null) {
			throw new RNException("Data final inv\u00e1lida!", TIPO_LOG.ATIVIDADE, new StringBuilder("A data final para ").append(getClass()).append(" est\u00e1 nula!").toString(), LOG.USUARIO);
		}
		// Date.after is strict, so a start equal to the end is accepted as a valid range.
		if (dataInicial.after(dataFinal)) {
			throw new RNException("A data inicial n\u00e3o pode ser depois da data final!", TIPO_LOG.ATIVIDADE, new StringBuilder("A data inicial para ").append(getClass()).append(" est\u00e1 posterior a data final!").toString(), LOG.USUARIO);
		}
		if (nLojas == null) {
			throw new RNException("Lojas inv\u00e1lidas!", TIPO_LOG.ATIVIDADE, new StringBuilder("O nLojas para ").append(getClass()).append(" est\u00e1 nulo!").toString(), LOG.USUARIO);
		}
		if (nLojas.length < 1) {
			throw new RNException("Lojas inv\u00e1lidas!", TIPO_LOG.ATIVIDADE, new StringBuilder("O nLojas para ").append(getClass()).append(" est\u00e1 vazio!").toString(), LOG.USUARIO);
		}
		if (movimentacoes == null) {
			throw new RNException("Movimenta\u00e7\u00f5es inv\u00e1lidas!", TIPO_LOG.ATIVIDADE, new StringBuilder("O movimentacoes para ").append(getClass()).append(" est\u00e1 nulo!").toString(), LOG.USUARIO);
		}
		if (movimentacoes.length < 1) {
			throw new RNException("Movimenta\u00e7\u00f5es inv\u00e1lidas!", TIPO_LOG.ATIVIDADE, new StringBuilder("O movimentacoes para ").append(getClass()).append(" est\u00e1 vazio!").toString(), LOG.USUARIO);
		}
		if (tiposNota == null) {
			throw new RNException("Tipos de nota inv\u00e1lidos!", TIPO_LOG.ATIVIDADE, new StringBuilder("O tiposNota para ").append(getClass()).append(" est\u00e1 nulo!").toString(), LOG.USUARIO);
		}
		if (tiposNota.length < 1) {
			throw new RNException("Tipos de nota inv\u00e1lidos!", TIPO_LOG.ATIVIDADE, new StringBuilder("O tiposNota para ").append(getClass()).append(" est\u00e1 vazio!").toString(), LOG.USUARIO);
		}
		if (tipo == null) {
			throw new RNException("Tipo inv\u00e1lido!", TIPO_LOG.ATIVIDADE, new StringBuilder("O tipo para ").append(getClass()).append(" est\u00e1 nulo!").toString(), LOG.USUARIO);
		}
	}
	/**
	 * Checks the supplier text first, rejecting null input and blank input such as "   ", then
	 * delegates to the shared checks.
	 */
	private void validaDados(String nomeOuCodFornec, Date dataInicial, Date dataFinal, Integer[] nLojas, String[] movimentacoes,
			String[] tiposNota, TIPO tipo, Boolean apenasSimplesNacional) throws RNException {
		if (nomeOuCodFornec == null) {
			throw new RNException("Fornecedor inv\u00e1lido!", TIPO_LOG.ATIVIDADE, new StringBuilder("O fornecedor para ").append(getClass()).append(" est\u00e1 nulo!").toString(), LOG.USUARIO);
		}
		if (nomeOuCodFornec.trim().isEmpty()) {
			throw new RNException("Fornecedor inv\u00e1lido!", TIPO_LOG.ATIVIDADE, new StringBuilder("O fornecedor para ").append(getClass()).append(" est\u00e1 vazio!").toString(), LOG.USUARIO);
		}
		validaDados(dataInicial, dataFinal, nLojas, movimentacoes, tiposNota, tipo, apenasSimplesNacional);
	}

}
