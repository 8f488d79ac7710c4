/*
 * Finds the active items of one store that had no non-cancelled sale in a date range and values
 * their stock at the store's unit cost. Each public gera overload opens a log connection and a
 * client connection, picks the range and delegates to geraRelatorio. geraRelatorio lists sold
 * items, deduplicates them by barcode, removes sold items from the active list, then joins stock
 * and cost maps by barcode. Errors go to ExceptionUtils with the log connection, and finally
 * closes both connections.
 */
package br.com.cytarex.relatorios.itens.parados;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.dao.CustoLojaDAO;
import br.com.cytarex.dao.CustoLojaDAOJDBC;
import br.com.cytarex.dao.EstoqueNDAO;
import br.com.cytarex.dao.EstoqueNDAOJDBC;
import br.com.cytarex.dao.ItemDAO;
import br.com.cytarex.dao.ItemDAOJDBC;
import br.com.cytarex.dao.SefContribuinteDAO;
import br.com.cytarex.dao.SefContribuinteDAOJDBC;
import br.com.cytarex.dao.ZCupomItemDAO;
import br.com.cytarex.dao.ZCupomItemDAOJDBC;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.CustoLoja;
import br.com.cytarex.modelo.EstoqueN;
import br.com.cytarex.modelo.Item;
import br.com.cytarex.modelo.ZCupomItem;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.GeneralUtils;
import br.com.cytarex.utils.SessionObject;

import java.sql.Connection;
import java.text.ParseException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;

public class RelatorioItensParadosRN {

	private SessionObject sessionObject;
	
	public RelatorioItensParadosRN(SessionObject sessionObject) {
		this.sessionObject = sessionObject;
	}
	public RelatorioItensParados gera(LocalDate dataInicial, LocalDate dataFinal, int nLoja) throws RNException {
		Connection conDBUser = null;
		Connection conServerDBLogs = null;
		try {
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			conDBUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));
			// geraRelatorio takes the end date before the start date, which is why the arguments
			// are passed in this order.
			return geraRelatorio(nLoja, conDBUser, dataFinal, dataInicial);
		}catch(DAOException doaException) {
			throw ExceptionUtils.trataDAOException(doaException, conServerDBLogs, sessionObject);
		}catch(ConnectionException connectionException){
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
		}catch(Exception exception) {
			exception.printStackTrace();
			throw ExceptionUtils.trataException(exception, conServerDBLogs, sessionObject);
		}finally {
			try {
				conDBUser.close();
			}catch(Exception exceptionToClose) {
				System.err.println(new StringBuilder("Erro no fechamento da conexão com banco de dados em ").append(this.getClass()).toString());
			}try {
				conServerDBLogs.close();
			}catch(Exception exceptionToClose) {
				System.err.println(new StringBuilder("Erro no fechamento da conexão com banco de dados em ").append(this.getClass()).toString());
			}
		}
	}
	/**
	 * The range ends today and starts diasSemVendas days earlier; with 30 it spans today and the
	 * 30 days before it.
	 */
	public RelatorioItensParados gera(int nLoja, int diasSemVendas) throws RNException {
		Connection conDBUser = null;
		Connection conServerDBLogs = null;
		try {
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			conDBUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));
			LocalDate hoje = LocalDate.now();
			LocalDate dataInicial = hoje.plusDays(-diasSemVendas);
			return geraRelatorio(nLoja, conDBUser, hoje, dataInicial);
			
		}catch(DAOException doaException) {
			throw ExceptionUtils.trataDAOException(doaException, conServerDBLogs, sessionObject);
		}catch(ConnectionException connectionException){
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
		}catch(Exception exception) {
			exception.printStackTrace();
			throw ExceptionUtils.trataException(exception, conServerDBLogs, sessionObject);
		}finally {
			try {
				conDBUser.close();
			}catch(Exception exceptionToClose) {
				System.err.println(new StringBuilder("Erro no fechamento da conexão com banco de dados em ").append(this.getClass()).toString());
			}try {
				conServerDBLogs.close();
			}catch(Exception exceptionToClose) {
				System.err.println(new StringBuilder("Erro no fechamento da conexão com banco de dados em ").append(this.getClass()).toString());
			}
		}
	}
	private RelatorioItensParados geraRelatorio(int nLoja, Connection conDBUser, LocalDate dataFinal, LocalDate dataInicial) throws ParseException, DAOException {
		// The schemas to query come from the range and the store, and the sold-item listing below
		// reads from them.
		final String[] schemas 					= GeneralUtils.listaBasesParaConsultasLnMesPorPeriodo(GeneralUtils.localDateToDate(dataInicial), GeneralUtils.localDateToDate(dataFinal), nLoja).toArray(new String[] {});
		final ZCupomItemDAO zCupomItemDAO 		= new ZCupomItemDAOJDBC(conDBUser);
		final List<ZCupomItem> itensVendidos	= zCupomItemDAO.lista(GeneralUtils.localDateToDate(dataInicial), GeneralUtils.localDateToDate(dataFinal), schemas);
		// Cancelled rows are dropped before deduplication, so an item whose only sales were
		// cancelled still counts as stalled.
		itensVendidos.removeIf(i -> i.ehCancelado());
		
		// Keeps the first row for each barcode. The filter object remembers every key it has seen,
		// so it serves this one stream only.
		DistinctByKey<ZCupomItem, String> key = new DistinctByKey<>(z -> z.getCodigoBarra());
		final List<ZCupomItem> itensVendidosFinal = itensVendidos.stream().filter(item -> key.filter(item)).collect(Collectors.toList());
		itensVendidos.clear();
		
		final ItemDAO itemDAO			= new ItemDAOJDBC(conDBUser);
		final List<Item> itens			= itemDAO.listaAtivos();
		
		// mantem apenas os itens ativos sem venda no periodo
		itens.removeIf(i -> itensVendidosFinal.stream().filter(iv -> i.getCodigoBarra().equals(iv.getCodigoBarra())).count() > 0);
		itensVendidosFinal.clear();
		
		final EstoqueNDAO estoqueNDAO	= new EstoqueNDAOJDBC(conDBUser);
		// Both maps are keyed by barcode for this store, and each remaining item is looked up in
		// them below.
		final Map<String, EstoqueN> estoques = estoqueNDAO.mapeiaComCodBarrasPorLoja(nLoja);
		
		final CustoLojaDAO custoLojaDAO = new CustoLojaDAOJDBC(conDBUser);
		final Map<String, CustoLoja> custos = custoLojaDAO.mapeiaComCodigoBarrasPorLoja(nLoja);
		
		final List<ItemParado> itensParados = new ArrayList<>();
		itens.forEach(i -> {
			ItemParado itemParado = new ItemParado();
			itemParado.setCodigoDeBarras(i.getCodigoBarra());
			itemParado.setDescricao(i.getDescricao());
			EstoqueN estoqueItem = estoques.get(i.getCodigoBarra());
			// An item with no stock record, or with a null quantity, is reported with 0.0 stock.
			if(estoqueItem != null && estoqueItem.getQtd() != null) 
				itemParado.setEstoque(estoqueItem.getQtd());
			else
				itemParado.setEstoque(0.0);
			itemParado.setnInterno(i.getnInterno());
			CustoLoja custoLoja = custos.get(i.getCodigoBarra());
			// An item with no cost record gets a unit cost of 0.0, so its total value is 0.0 as
			// well.
			double custoUnitario = custoLoja != null ? custoLoja.getCusto() : 0.0;
			itemParado.setCustoUnitario(custoUnitario);
			// Total value is unit cost times stock: a cost of 2.5 and stock of 4 give 10.0.
			itemParado.setValorTotal(custoUnitario*itemParado.getEstoque());
			itensParados.add(itemParado);
		});
		itens.clear();
		
		final SefContribuinteDAO sefContribuinteDAO = new SefContribuinteDAOJDBC(conDBUser);
		final RelatorioItensParados relatorioItensParados = new RelatorioItensParados();
		relatorioItensParados.setDataInicial(dataInicial);
		relatorioItensParados.setDataFinal(dataFinal);
		relatorioItensParados.setItensParados(itensParados);
		// The store record is looked up by number, and the date range is stored as received.
		relatorioItensParados.setLoja(sefContribuinteDAO.buscaPorNLoja(nLoja));
		return relatorioItensParados;
	}
	// aceita apenas o primeiro elemento de cada chave
	static class DistinctByKey<T, K> {
	    /**
	     * Keys seen so far; putIfAbsent on this map returns null only when a key arrives for the
	     * first time.
	     */
	    Map<K, Boolean> seen = new ConcurrentHashMap<>();
	    Function<T, K> keyExtractor;
	    
	    public DistinctByKey(Function<T, K> ke){
	      this.keyExtractor = ke;
	    }
	    
	    /**
	     * Returns true for the first element with a given key and false for every later one. A
	     * null key throws, since ConcurrentHashMap rejects null keys.
	     */
	    public boolean filter(T t) {
	        return seen.putIfAbsent(keyExtractor.apply(t), Boolean.TRUE) == null;
	    }
	}
	
}
