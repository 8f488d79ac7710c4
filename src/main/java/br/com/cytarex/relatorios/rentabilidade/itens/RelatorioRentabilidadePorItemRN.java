/*
 * Builds a profitability-by-item report for one store over a date range, reading sales from a
 * client database and using a system database only to handle errors. gera validates the input,
 * loads the store, its per-barcode costs and the schemas covering the period. It then fills one
 * RentabilidadeItem per barcode, either from every sales coupon or, when barcodes are given, from
 * each item's own sales. Cancelled lines are dropped, and a line with no positive cost gets
 * quantity times the store cost. Totals are kept in a map in first-seen order and handed to the
 * report.
 */
package br.com.cytarex.relatorios.rentabilidade.itens;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.dao.CupomDAO;
import br.com.cytarex.dao.CupomDAOJDBC;
import br.com.cytarex.dao.CustoLojaDAO;
import br.com.cytarex.dao.CustoLojaDAOJDBC;
import br.com.cytarex.dao.ItemDAO;
import br.com.cytarex.dao.ItemDAOJDBC;
import br.com.cytarex.dao.SefContribuinteDAO;
import br.com.cytarex.dao.SefContribuinteDAOJDBC;
import br.com.cytarex.dao.ZCupomItemDAO;
import br.com.cytarex.dao.ZCupomItemDAOJDBC;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.Cupom;
import br.com.cytarex.modelo.CustoLoja;
import br.com.cytarex.modelo.Item;
import br.com.cytarex.modelo.SefContribuinte;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.modelo.ZCupomItem;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.GeneralUtils;
import br.com.cytarex.utils.LOG;
import br.com.cytarex.utils.SessionObject;

import java.sql.Connection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the session only to pick the client database and to pass to the error handlers; each call
 * to gera opens and closes its own connections.
 */
public class RelatorioRentabilidadePorItemRN {
	
	private SessionObject sessionObject;
	
	public RelatorioRentabilidadePorItemRN(SessionObject sessionObject) {
		this.sessionObject = sessionObject;
	}
	
	/**
	 * Returns a report whose items map each barcode to accumulated quantity, cost, revenue and
	 * cost at current store cost; a null or empty codsBarras means every catalog item sold in the
	 * period. Throws RNException on invalid input, an unknown store or a data access failure.
	 */
	public RelatorioRentabilidadePorItem gera(Date dataInicial, Date dataFinal, Integer nLoja, String ... codsBarras) throws RNException{
		
		Connection conDBUser = null;
		Connection conServerDBLogs = null;
		
		try {
			// Both connections are opened before validation runs, so the finally block also closes
			// them when validation throws.
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			conDBUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(this.sessionObject.getEmpresa(), "central"));
			
			validaDados(dataInicial, dataFinal, nLoja);
			
			SefContribuinteDAO sefContribuinteDAO = new SefContribuinteDAOJDBC(conDBUser);
			SefContribuinte loja = sefContribuinteDAO.buscaPorNLoja(nLoja);
			
			// A store number that passes validation but has no record stops the report here.
			if(loja == null)
				throw new RNException("Loja inválida!",TIPO_LOG.ATIVIDADE, "A Loja " + nLoja + " para " + getClass() + " não existe!", LOG.USUARIO);
			
			// LinkedHashMap keeps items in the order their barcode is first met, and the report
			// receives them in that order.
			LinkedHashMap<String,RentabilidadeItem> itens = new LinkedHashMap<>();
			ItemDAO itemDAO = new ItemDAOJDBC(conDBUser);
			CustoLojaDAO custoLojaDAO = new CustoLojaDAOJDBC(conDBUser);
			// Store costs keyed by barcode; a barcode missing here is costed as zero when its sale
			// line has no cost of its own.
			Map<String, CustoLoja> custos = custoLojaDAO.mapeiaComCodigoBarrasPorLoja(nLoja);
			// Each schema is queried separately below, so sales for a period spread over several
			// schemas are summed together.
			List<String> schemas = GeneralUtils.listaBasesParaConsultasLnMesPorPeriodo(dataInicial, dataFinal, nLoja);
			
			if(codsBarras == null || codsBarras.length < 1) {
				Map<String, Item> itensCadastro = itemDAO.mapeiaComCodigoBarra();
				
				CupomDAO cupomDAO = new CupomDAOJDBC(conDBUser);
				
				for (String schema : schemas) {
					List<Cupom> cupons = cupomDAO.listaPorPeriodo(dataInicial, dataFinal, schema);
					// Cancelled lines are removed first, then coupons left with no lines are
					// dropped, so neither adds to any total.
					cupons.forEach(c -> c.getItens().removeIf(i -> i.ehCancelado()));
					cupons.removeIf(c -> c.getItens().isEmpty());
					cupons.forEach(c -> c.getItens().forEach(zci -> {
						RentabilidadeItem item = itens.get(zci.getCodigoBarra());
						Item itemCadastro = itensCadastro.get(zci.getCodigoBarra());
						CustoLoja custoLoja = custos.get(zci.getCodigoBarra());
						
						// Barcodes that were sold but are absent from the item catalog are left
						// out of the report.
						if(itemCadastro == null)
							return;
						
						if(item == null)
							item = new RentabilidadeItem(itemCadastro);
						
						// The cost is filled in place on the sale line when it is zero or
						// negative; for example, qtd 3 with store cost 2.5 gives 7.5, or 0 without
						// a store cost.
						if(zci.getCusto() <= 0)
							zci.setCusto(zci.getQtd() * (custoLoja != null ? custoLoja.getCusto() : 0));
						
						item.setQtdTotalVendida(item.getQtdTotalVendida() + zci.getQtd());
						item.setCustoTotal(item.getCustoTotal() + zci.getCusto());
						item.setValorTotalVendido(item.getValorTotalVendido() + zci.getValorTotal());
						// Recomputed from the running quantity rather than summed, so after each
						// line it equals store cost times quantity so far, e.g. 2.5 × 10 units =
						// 25, or 0 when the store has no cost.
						item.setCustoTotalUltimoCusto(custoLoja != null ? (custoLoja.getCusto() * item.getQtdTotalVendida()) : 0d);
						
						itens.put(item.getCodigoBarra(), item);
					}));
				}
				
				itensCadastro.clear();
			}else {
				// With barcodes given, only the catalog items found for them are reported, and
				// each item's sales are fetched across all schemas in one call.
				List<Item> itensCadastro = itemDAO.lista(codsBarras);
				
				ZCupomItemDAO zcCupomItemDAO = new ZCupomItemDAOJDBC(conDBUser);
				
				for (Item item : itensCadastro) {
					List<ZCupomItem> vendas = zcCupomItemDAO.lista(item.getCodigoBarra(), dataInicial, dataFinal, schemas.toArray(new String[0]));
					vendas.removeIf(v -> v.ehCancelado());
					
					// A fresh accumulator per item; it is put in the map only inside the sales
					// loop, so an item with no uncancelled sales is absent from the report.
					RentabilidadeItem rentabilidadeItem = new RentabilidadeItem(item);
					
					vendas.forEach(zci -> {
						CustoLoja custoLoja = custos.get(zci.getCodigoBarra());
						
						if(zci.getCusto() <= 0)
							zci.setCusto(zci.getQtd() * (custoLoja != null ? custoLoja.getCusto() : 0));
						
						rentabilidadeItem.setQtdTotalVendida(rentabilidadeItem.getQtdTotalVendida() + zci.getQtd());
						rentabilidadeItem.setCustoTotal(rentabilidadeItem.getCustoTotal() + zci.getCusto());
						rentabilidadeItem.setValorTotalVendido(rentabilidadeItem.getValorTotalVendido() + zci.getValorTotal());
						rentabilidadeItem.setCustoTotalUltimoCusto(custoLoja != null ? (custoLoja.getCusto() * rentabilidadeItem.getQtdTotalVendida()) : 0d);
						
						itens.put(item.getCodigoBarra(), rentabilidadeItem);
					});
				}
			}
			
			RelatorioRentabilidadePorItem relatorio = new RelatorioRentabilidadePorItem();
			
			relatorio.setDataInicial(dataInicial);
			relatorio.setDataFinal(dataFinal);
			relatorio.setLoja(loja);
			relatorio.setItens(itens);
			
			return relatorio;
		} catch (DAOException daoException) {
			// Data access and connection failures are turned by ExceptionUtils, using the logs
			// connection and the session, into the RNException thrown to the caller.
			throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, this.sessionObject);
		} catch (ConnectionException connectionException) {
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, this.sessionObject);
		}finally {
			// Each close is tried on its own so one failure does not skip the other; any
			// exception, including one from a connection that was never opened, is only printed.
			try { conDBUser.close(); }catch (Exception exception) { System.err.println("Erro no fechamento da conexão com banco de dados em " + getClass()); }
			try { conServerDBLogs.close(); }catch (Exception exception) { System.err.println("Erro no fechamento da conexão com banco de dados em " + getClass()); }
		}
	}
	
	/**
	 * Checks run in order: initial date, final date, their order, then store number, and the first
	 * failure is thrown. Equal dates are accepted.
	 */
	private void validaDados(Date dataInicial, Date dataFinal, Integer nLoja) throws RNException {
		if(dataInicial == null) throw new RNException("Data inicial inválida!", TIPO_LOG.ATIVIDADE, "A data inicial para " + getClass() + " está nula!", LOG.USUARIO);
		if(dataFinal == null) throw new RNException("Data final inválida!", TIPO_LOG.ATIVIDADE, "A data final para " + getClass() + " está nula!", LOG.USUARIO);
		
		if(dataInicial.after(dataFinal)) throw new RNException("A data inicial não pode ser depois da data final!", TIPO_LOG.ATIVIDADE, "A data inicial para " + getClass() + " está posterior a data final!", LOG.USUARIO);
		if(nLoja == null) throw new RNException("Loja inválida!", TIPO_LOG.ATIVIDADE, "O nLoja para " + getClass() + " está nulo!", LOG.USUARIO);
	}
}
