/*
 * Builds a cancellation report for one store over a date range. gera opens a system connection,
 * used only when handling errors, and a client connection. It validates the input, looks the store
 * up, then switches the client connection to the vendas catalog and picks one of four sale queries
 * by which of the ECF number and operator name are given. The sales become item or receipt
 * cancellations according to TIPO_CANCELAMENTO, sorted with the comparator built in the
 * constructor and stored with the filters in a RelatorioDeCancelamentos. Checked failures go
 * through ExceptionUtils, and the finally block closes both connections.
 */
package br.com.cytarex.relatorios.cancelamentos;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.dao.CupomDAOJDBC;
import br.com.cytarex.dao.RelatoriofecLDAOJDBC;
import br.com.cytarex.dao.SefContribuinteDAO;
import br.com.cytarex.dao.SefContribuinteDAOJDBC;
import br.com.cytarex.dao.VendaDAO;
import br.com.cytarex.dao.VendaDAOJDBC;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.OperadorCaixa;
import br.com.cytarex.modelo.SefContribuinte;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.modelo.Venda;
import br.com.cytarex.modelo.ZCupomItem;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.GeneralUtils;
import br.com.cytarex.utils.LOG;
import br.com.cytarex.utils.SessionObject;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class RelatorioDeCancelamentosRN {

	private SessionObject sessionObject;
	/**
	 * Built once per instance and reused by every gera call to order the report's mixed list of
	 * item and receipt cancellations.
	 */
	private Comparator<Cancelamento> ordenacao;
	
	
	public RelatorioDeCancelamentosRN(SessionObject sessionObject) {
		this.sessionObject = sessionObject;
		
		ordenacao = new Comparator<Cancelamento>() {

			@Override
			public int compare(Cancelamento o1, Cancelamento o2) {
				// Each key is compared only when all earlier keys tie. For example, two entries
				// with the same date and operator and necf 1 and 2 sort by necf alone, whatever
				// their ccf and coo.
				int retorno = o1.getData().compareTo(o2.getData());
				
				if(retorno == 0) {
					retorno = o1.getOperador().compareTo(o2.getOperador());
					
					if(retorno == 0) {
						retorno = Integer.compare(o1.getNecf(), o2.getNecf());
						
						if(retorno == 0) {
							retorno = Integer.compare(o1.getCcf(), o2.getCcf());
							
							if(retorno == 0) {
								retorno = Integer.compare(o1.getCoo(), o2.getCoo());
							}
						}
					}
				}
				
				return retorno;
			}
		};
	}
	
	/**
	 * nEcf and nomeOperadorCaixa are optional filters where null means no filter; tipo is required
	 * and is checked in validaDados.
	 */
	public RelatorioDeCancelamentos gera(Date dataInicial, Date dataFinal, Integer nLoja, TIPO_CANCELAMENTO tipo, Integer nEcf, String nomeOperadorCaixa) throws RNException {
		Connection conDBUser = null, conServerDBLogs = null;
		
		try {
			// The log connection is opened first so the handlers below receive it whenever it
			// succeeded; if this call itself fails they receive null.
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			conDBUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));
			
			// Runs after both connections are open, so a validation failure still passes through
			// the finally block that closes them.
			validaDados(dataInicial, dataFinal, nLoja, tipo, nEcf, nomeOperadorCaixa);
			
			SefContribuinteDAO sefContribuinteDAO  = new SefContribuinteDAOJDBC(conDBUser);
			// The store lookup uses the connection's initial catalog and must stay before the
			// setCatalog call below.
			SefContribuinte loja = sefContribuinteDAO.buscaPorNLoja(nLoja);
			
			if(loja == null) {
				throw new RNException("Loja inválido!", TIPO_LOG.ATIVIDADE, "A Loja " + nLoja + " para " + getClass() + " não existe!", LOG.USUARIO);
			}
			
			// From here on the connection reads the vendas catalog, which all three DAOs built on
			// it share.
			conDBUser.setCatalog("vendas");
			VendaDAO vendaDAO = new VendaDAOJDBC(conDBUser, new CupomDAOJDBC(conDBUser), new RelatoriofecLDAOJDBC(conDBUser));
			List<Venda> vendas;
			
			// Each of the four combinations of the two optional filters maps to its own query;
			// nLoja and the dates apply in every case.
			if(nEcf == null) {
				if(nomeOperadorCaixa == null) {
					vendas = vendaDAO.listaPorPeriodoELoja(dataInicial, dataFinal, nLoja);					
				}else { //filtra pelo nome do operador do caixa
					vendas = vendaDAO.listaPorPeriodoOperadorELoja(dataInicial, dataFinal, nomeOperadorCaixa, nLoja);
				}				
			}else { //filtra pelo número da ecf
				if(nomeOperadorCaixa == null) {
					vendas = vendaDAO.listaPorPeriodoEcfELoja(dataInicial, dataFinal, nEcf, nLoja);					
				}else { //filtra também pelo nome do operador do caixa
					vendas= vendaDAO.listaPorPeriodoEcfOperadorELoja(dataInicial, dataFinal, nEcf, nomeOperadorCaixa, nLoja);
				}					
			}		
			
			RelatorioDeCancelamentos relatorio = new RelatorioDeCancelamentos();			
			relatorio.setDataInicial(dataInicial);
			relatorio.setDataFinal(dataFinal);
			relatorio.setLoja(loja);
			relatorio.setTIPO(tipo);
			
			List<Cancelamento> cancelamentos = new ArrayList<Cancelamento>();
			// Together these rebuild an item's timestamp. The item's day is formatted as
			// yyyy-MM-dd, its hora such as 14:30:00 is appended, and the result is parsed back; a
			// hora that does not fit HH:mm:ss throws ParseException, handled below.
			SimpleDateFormat sdfData = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat sdfDataHora = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			
			switch (tipo) {
				case CANCELAMENTOS_DE_ITENS: {					
					//remove as vendas canceladas e as que não têm itens cancelados
					vendas.removeIf(v -> v.ehCancelada() || v.getItens().stream().filter(i -> i.ehCancelado()).count() < 1L);
					//remove os pagamentos e todos os itens que não foram cancelados
					vendas.forEach(v -> {
						v.getPagamentos().clear();
						v.getItens().removeIf(i -> !i.ehCancelado());
					});
					
					Iterator<Venda> itVendas = vendas.iterator();
					// Each sale is removed through the iterator right after its items are
					// converted.
					while(itVendas.hasNext()) {
						Venda v = itVendas.next();
						for(ZCupomItem i : v.getItens()) {
							CancelamentoItem cancelamento = new CancelamentoItem();
							cancelamento.setCcf(i.getCcf());
							cancelamento.setCodigoBarra(i.getCodigoBarra());
							cancelamento.setCoo(i.getCoo());
							cancelamento.setData(sdfDataHora.parse(sdfData.format(i.getData()) + " " + i.getHora()));
							cancelamento.setDescricao(i.getDescricao());
							cancelamento.setNecf(i.getNecf());
							// The operator comes from the sale, not the item, and is paired with
							// the requested store number.
							cancelamento.setOperador(new OperadorCaixa(v.getOperador(), nLoja));
							cancelamento.setValor(i.getValorTotal());
							
							cancelamentos.add(cancelamento);
						}	
						itVendas.remove();
					}						
					
					//descarta as vendas, que não serão mais usadas
					vendas.clear();
					break;
				}
				case CANCELAMENTOS_DE_CUPONS: {
					//remove todos não cancelados
					vendas.removeIf(v -> ! v.ehCancelada());
					
					for(Venda v : vendas) {
						CancelamentoCupom cancelamento = new CancelamentoCupom();
						cancelamento.setCcf(v.getCcf());
						cancelamento.setCoo(v.getCoo());
						cancelamento.setData(v.getData());
						cancelamento.setNecf(v.getNecf());
						cancelamento.setOperador(new OperadorCaixa(v.getOperador(), nLoja));
						cancelamento.setValor(v.getTotalCancelado());
						cancelamento.setTroco(v.getTrocoCancelado());
						cancelamento.setItens(v.getItens());
						
						cancelamentos.add(cancelamento);						
					}
					
					break;
				}
				// With both current constants handled, this is reached only by a constant added
				// later; a null tipo never gets here because validaDados rejects it.
				default:
					throw new RNException("Tipo inválido!", TIPO_LOG.ATIVIDADE, "O TIPO para " + getClass() + " é inválido!", LOG.USUARIO);
			}
			
			cancelamentos.sort(ordenacao);				
			
			relatorio.setCancelamentos(cancelamentos);
			// The filters are echoed into the report as given, so they are null when the report
			// was not filtered by them.
			relatorio.setOperador(nomeOperadorCaixa);
			relatorio.setnEcf(nEcf);
			
			return relatorio;
			
		}catch(DAOException daoException){
			throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);			
		}catch(ConnectionException connectionException){
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
		}catch(ParseException | SQLException exception) {
			throw ExceptionUtils.trataException(exception, conServerDBLogs, sessionObject);
		}finally{
			// Each close has its own try so a failure on one still lets the other close; a
			// connection left null because opening failed raises an exception here that is only
			// printed.
			try{
				conDBUser.close();
			}catch(Exception exception){
				System.err.println("Erro no fechamento da conexão com banco de dados em " + getClass());
			}

			try{
				conServerDBLogs.close();
			}catch(Exception exception){
				System.err.println("Erro no fechmaneto da conexão com banco de dados em " + getClass());
			}
		}
	}
	
	/**
	 * Dates and store number are checked by GeneralUtils. nEcf and nomeOperadorCaixa are not
	 * checked because null is a valid value for both.
	 */
	private void validaDados(Date dataInicial, Date dataFinal, Integer nLoja, TIPO_CANCELAMENTO tipo, Integer nEcf, String nomeOperadorCaixa) throws RNException {
		GeneralUtils.validaDatasELoja(dataInicial, dataFinal, nLoja, getClass());
		
		if(tipo == null) {
			throw new RNException("Tipo inválido!", TIPO_LOG.ATIVIDADE, "O TIPO para " + getClass() + " é nulo!", LOG.USUARIO);
		}
	}

}
