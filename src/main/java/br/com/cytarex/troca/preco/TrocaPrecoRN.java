/*
 * Changes one item's retail and wholesale prices across several stores, and lists items with each
 * store's cost so prices can be reviewed. trocaPreco opens two connections from the system
 * configuration and one to the company's central database with auto-commit off. It then validates
 * the prices, drops stores that are not registered, checks the user's permission for the remaining
 * stores, and writes the prices and one price log per store. It logs the user action and commits
 * once at the end. lista picks items through buscaItens and attaches each session store's cost to
 * them. Both public methods hand checked exceptions to ExceptionUtils together with the log
 * connection, and close their connections in finally.
 */
package br.com.cytarex.troca.preco;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.dao.CustoLojaDAO;
import br.com.cytarex.dao.CustoLojaDAOJDBC;
import br.com.cytarex.dao.ItemDAO;
import br.com.cytarex.dao.ItemDAOJDBC;
import br.com.cytarex.dao.LogPreco2DAO;
import br.com.cytarex.dao.LogPreco2DAOJDBC;
import br.com.cytarex.dao.LogUsuarioDAO;
import br.com.cytarex.dao.LogUsuarioDAOJDBC;
import br.com.cytarex.dao.SefContribuinteDAO;
import br.com.cytarex.dao.SefContribuinteDAOJDBC;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.formacao.preco.FormacaoPrecoRN;
import br.com.cytarex.formacao.preco.Preco;
import br.com.cytarex.modelo.CustoLoja;
import br.com.cytarex.modelo.Funcionalidade;
import br.com.cytarex.modelo.Item;
import br.com.cytarex.modelo.LogUsuario;
import br.com.cytarex.modelo.SefContribuinte;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.rn.ItemRN;
import br.com.cytarex.rn.LogarUsuarioRN;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.GeneralUtils;
import br.com.cytarex.utils.LOG;
import br.com.cytarex.utils.SessionObject;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds no database state between calls: every public method opens and closes its own connections.
 */
public class TrocaPrecoRN {

	/**
	 * Supplies the company, the user and the store list used by both public methods.
	 */
	private SessionObject sessionObject;
	
	public TrocaPrecoRN(SessionObject sessionObject) {
		this.sessionObject = sessionObject;
	}
	
	/**
	 * Runs a single price change for store 1 after logging in, so the session carries a company
	 * and user; any failure is only printed.
	 */
	public static void main(String[] args) {
		try {
			System.out.println("Iniciando testes!");
			LogarUsuarioRN logarUsuarioRN = new LogarUsuarioRN();
			SessionObject sessionObject = logarUsuarioRN.loga("testes@empresa.example", "<SENHA>");
			TrocaPrecoRN trocaPrecoRN = new TrocaPrecoRN(sessionObject);
			Preco preco = new Preco();
			preco.setnLoja(1);
			preco.setPrecoAtacado(0.69);
			preco.setPrecoVarejo(0.75);
			preco.setQtdAtacado(10);
			trocaPrecoRN.trocaPreco("7896213002169", Arrays.asList(preco));
			System.out.println("Finalizando testes!");
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
	
	/**
	 * Stores absent from the company's store map are removed from the caller's list in place, so
	 * the list must support removal.
	 */
	public void trocaPreco(String codigoBarra, List<Preco> precos) throws RNException {
		Connection conDBServer = null;
		Connection conDBUser = null;
		Connection conServerDBLogs = null;
		try {
			conDBServer = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			conDBUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));
			// Keeps the price update and the price logs uncommitted until the single commit at the
			// end, so an exception thrown before it leaves them uncommitted.
			conDBUser.setAutoCommit(false);
			ItemDAO itemDAO = new ItemDAOJDBC(conDBUser);
			Item item = itemDAO.buscaPorCodigoBarra(codigoBarra);
			if (item == null) {
				throw new RNException("Item não cadastrado!", TIPO_LOG.ATIVIDADE, "Código de barras " + codigoBarra 
						+ " não pertence a nenhum item cadastrado!", LOG.USUARIO);
			}
			// verificando se os preços estão consistentes
			for (Preco preco : precos) {
				// The wholesale price is only checked when a wholesale quantity is set: quantity
				// 10 with price 0 throws, while quantity 0 with price 0 passes. Retail prices are
				// not checked here.
				if (preco.getQtdAtacado() > 0) {
					if (preco.getPrecoAtacado() <= 0) {
						throw new RNException("O preço de atacado para a loja " + preco.getnLoja() + " é inválido!", 
								TIPO_LOG.ATIVIDADE, "O preço de atacado " + preco.getPrecoAtacado() + " do item " 
										+ item.getCodigoBarra() + " é inválido! (" + getClass() + ")", LOG.USUARIO);
					}
				}
			}
			// Each map is keyed by store number and gives the item-table column that holds that
			// store's value.
			Map<Integer, String> colunasPrecoVarejo = itemDAO.listaNomesColunasPreco();
			Map<Integer, String> colunasPrecoAtacado = itemDAO.listaNomesColunasPrecoAtacado();
			Map<Integer, String> colunasQtdAtacado = itemDAO.listaNomesColunasQtdAtacado();
			Map<Integer, String> colunasCargaLojas = itemDAO.listaNomesColunasLojaFezCarga();
			SefContribuinteDAO sefContribuinteDAO = new SefContribuinteDAOJDBC(conDBUser);
			Map<Integer, SefContribuinte> lojas = sefContribuinteDAO.mapeiaLojas();
			// removendo preço de lojas não cadastradas
			precos.removeIf(p -> lojas.get(p.getnLoja()) == null);
			int[] nLojas = precos.stream().mapToInt(p -> p.getnLoja()).toArray();
			// verificando se o usuário tem permissão para mudar os preços
			GeneralUtils.verificaPermissao(sessionObject, Funcionalidade.DESCRICAO_FUNCIONALIDADE.FORMACAO_DE_PRECO, conDBServer, 
					false, true, false, nLojas);
			// Keyed by column name, so if two entries share a store, the later one overwrites the
			// earlier.
			Map<String, Double> precosVarejo = new HashMap<String, Double>();
			Map<String, Integer> qtdsAtacado = new HashMap<String, Integer>();
			Map<String, Double> precosAtacado = new HashMap<String, Double>();
			for (Preco preco : precos) {
				precosVarejo.put(colunasPrecoVarejo.get(preco.getnLoja()), preco.getPrecoVarejo());
				qtdsAtacado.put(colunasQtdAtacado.get(preco.getnLoja()), preco.getQtdAtacado());
				precosAtacado.put(colunasPrecoAtacado.get(preco.getnLoja()), preco.getPrecoAtacado());
			}
			Map<String, Boolean> mapCargasLoja = new HashMap<String, Boolean>();
			for (Map.Entry<String, Double> entry : precosVarejo.entrySet()) {
				String colPreco = entry.getKey();
				Double preco = entry.getValue();
				// Recovers the store number by stripping every non-digit from the retail column
				// name; a column named X12 gives 12.
				Integer nLoja = Integer.valueOf(colPreco.replaceAll("\\D+", ""));
				String colunaCarga = colunasCargaLojas.get(nLoja);
				// A retail price of zero or less marks the store's load column true, and any
				// positive price marks it false; formaPrecos receives these flags.
				if (preco <= 0) {
					mapCargasLoja.put(colunaCarga, true);
				} else {
					mapCargasLoja.put(colunaCarga, false);
				}
			}
			Date dataFormacao = new Date();
			LogPreco2DAO logPreco2DAO = new LogPreco2DAOJDBC(conDBUser);
			String nomeAlteracao = sessionObject.getUsuario().getNome();
			String sufixoNomeAlteracao = " (BI)";
			// Names of 40 or more characters are cut to 40 before the 5-character suffix is added.
			// A 50-character name therefore becomes 45 characters and a 39-character name becomes
			// 44.
			final int LIMITE_DO_BANCO_NOME_ALTERACAO = 40;
			if (nomeAlteracao.length() >= LIMITE_DO_BANCO_NOME_ALTERACAO) {
				nomeAlteracao = nomeAlteracao.substring(0, LIMITE_DO_BANCO_NOME_ALTERACAO);
			}
			nomeAlteracao += sufixoNomeAlteracao;
			itemDAO.formaPrecos(codigoBarra, precosVarejo, qtdsAtacado, precosAtacado, mapCargasLoja, nomeAlteracao, 
					dataFormacao);
			// Writes one price log per retail column. It uses the user's full name, not the
			// truncated change name.
			for (Map.Entry<String, Double> entry : precosVarejo.entrySet()) {
				Double novoPreco = entry.getValue();
				Integer nLoja = Integer.valueOf(GeneralUtils.removeCaracteres(entry.getKey()));
				logPreco2DAO.adiciona(FormacaoPrecoRN.criaLogPreco2ComBaseNoItem(item, nLoja, novoPreco, dataFormacao, 
						sessionObject.getUsuario().getNome()));
			}
			// The user log goes through the separate system connection, so it is written outside
			// the client transaction.
			LogUsuario logUsuario = new LogUsuario(TIPO_LOG.ATIVIDADE, sessionObject.getEmpresa().getIdEmpresa(), 
					sessionObject.getUsuario().getIdUsuario(), "Usuário " + sessionObject.getUsuario().getNome() 
					+ " modificou preço(s) do item " + codigoBarra, dataFormacao, null);
			LogUsuarioDAO logUsuarioDAO = new LogUsuarioDAOJDBC(conServerDBLogs);
			logUsuarioDAO.inserir(logUsuario);
			conDBUser.commit();
		} catch (RNException rnException) {
			// Each handler returns an exception built by ExceptionUtils from the original, the log
			// connection and the session, and that result is rethrown.
			throw ExceptionUtils.trataRNException(rnException, conServerDBLogs, sessionObject);
		} catch (SQLException sqlException) {
			throw ExceptionUtils.trataException(sqlException, conServerDBLogs, sessionObject);
		} catch (DAOException daoException) {
			throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);
		} catch (ConnectionException connectionException) {
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
		} finally {
			// Each close has its own try, so a failure in one does not skip the others. A
			// connection that was never opened is still null, so its close fails and only prints a
			// message.
			try {
				conDBServer.close();
			} catch (Exception exception) {
				System.err.println("Erro no fechamento da conexão com banco de dados em " + getClass());
			}
			try {
				conDBUser.close();
			} catch (Exception exception) {
				System.err.println("Erro no fechamento da conexão com banco de dados em " + getClass());
			}
			try {
				conServerDBLogs.close();
			} catch (Exception exception) {
				System.err.println("Erro no fechamento da conexão com banco de dados em " + getClass());
			}
		}
	}
	
	/**
	 * Items are searched before any connection is opened here; the result has one entry per item
	 * found, each with a cost map keyed by store number.
	 */
	public List<ItemTrocaPreco> lista(String codigosBarras[], Integer codSetor, Integer codSubSetor, 
			String parteDescricao) throws RNException {
		List<Item> itensCadastro = buscaItens(codigosBarras, codSetor, codSubSetor, parteDescricao);
		Connection conDBUser = null;
		Connection conServerDBLogs = null;
		try {
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			conDBUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));
			CustoLojaDAO custoLojaDAO = new CustoLojaDAOJDBC(conDBUser);
			List<ItemTrocaPreco> itensTrocaDePreco = new ArrayList<ItemTrocaPreco>();
			for (Item itemCadastro : itensCadastro) {
				ItemTrocaPreco itemTrocaDePreco = new ItemTrocaPreco();
				itemTrocaDePreco.setItem(itemCadastro);
				itensTrocaDePreco.add(itemTrocaDePreco);
			}
			// The items remain reachable through the wrappers; only the intermediate list is
			// emptied.
			itensCadastro.clear();
			// Fetches one cost map per session store, keyed by barcode, and stores that store's
			// entry on every item. The entry is null when the store has no cost for the item's
			// barcode.
			for (Integer nLoja : sessionObject.getLojasAsArray()) {
				Map<String, CustoLoja> custos = custoLojaDAO.mapeiaComCodigoBarrasPorLoja(nLoja);
				for (ItemTrocaPreco itemTrocaPreco : itensTrocaDePreco) {
					Map<Integer, CustoLoja> custosItem = itemTrocaPreco.getCustosLojas();
					if (custosItem == null) {
						custosItem = new HashMap<Integer, CustoLoja>();
						itemTrocaPreco.setCustosLojas(custosItem);
					}
					custosItem.put(nLoja, custos.get(itemTrocaPreco.getItem().getCodigoBarra()));
				}
				// The store's cost map is no longer needed once every item has taken its entry, so
				// it is emptied before the next store's map is fetched.
				custos.clear();
			}
			return itensTrocaDePreco;
		} catch (DAOException daoException) {
			// The trace is printed here before the exception is converted, unlike in trocaPreco.
			daoException.printStackTrace();
			throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);
		} catch (ConnectionException connectionException) {
			connectionException.printStackTrace();
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
		} finally {
			try {
				conDBUser.close();
			} catch (Exception exception) {
				System.err.println("Erro no fechamento da conexão com banco de dados em " + getClass());
			}
			try {
				conServerDBLogs.close();
			} catch (Exception exception) {
				System.err.println("Erro no fechmaneto da conexão com banco de dados em " + getClass());
			}
		}
	}

	/**
	 * Barcodes take precedence over the description, and the description over neither. A null or
	 * empty array or string counts as absent. The sector narrows each search, and the sub-sector
	 * only applies when a sector is also given.
	 */
	private List<Item> buscaItens(String[] codigosBarras, Integer codSetor, Integer codSubSetor, String parteDescricao) throws RNException {
		List<Item> itensCadastro = null;
		ItemRN itemRN = new ItemRN(sessionObject);
		if (codigosBarras != null && codigosBarras.length > 0) {
			if (codSetor != null) {
				if (codSubSetor != null) {
					itensCadastro = itemRN.listaPorSetorSubSetorECodigosBarras(codSetor, codSubSetor, codigosBarras);
				} else {
					itensCadastro = itemRN.listaPorSetorECodigosBarras(codSetor, codigosBarras);
				}
			} else {
				itensCadastro = itemRN.lista(codigosBarras);
			}
		} else if (parteDescricao != null && parteDescricao.length() > 0) {
			if (codSetor != null) {
				if (codSubSetor != null) {
					itensCadastro = itemRN.listaPorSetorSubSetorEDescricaoQueContem(codSetor, codSubSetor, parteDescricao);
				} else {
					itensCadastro = itemRN.listaPorSetorEDescricaoQueContem(codSetor, parteDescricao);
				}
			} else {
				itensCadastro = itemRN.listaComlikeNoCodOuDescricao(parteDescricao);
			}
		} else {
			if (codSetor != null) {
				if (codSubSetor != null) {
					itensCadastro = itemRN.listaPorSetorESubSetor(codSetor, codSubSetor);
				} else {
					itensCadastro = itemRN.listaPorSetor(codSetor);
				}
			} else {
				itensCadastro = itemRN.lista();
			}
		}
		return itensCadastro;
	}
	
}
