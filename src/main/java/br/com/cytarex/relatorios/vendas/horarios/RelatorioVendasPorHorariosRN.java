/*
 * Builds the sales-by-hour report for a set of barcodes in one store between two dates. gera opens
 * a logs connection and a client connection, validates the input, resolves the store and every
 * barcode, then gathers receipts and sale hours from each monthly base of the period. Receipts are
 * trimmed to uncancelled lines of the requested items. For each distinct hour, in ascending order,
 * every item gets one interval with its receipt count, quantity and value. Data and connection
 * failures go to ExceptionUtils with the logs connection, and both connections are closed in every
 * case.
 */
package br.com.cytarex.relatorios.vendas.horarios;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.dao.CupomDAO;
import br.com.cytarex.dao.CupomDAOJDBC;
import br.com.cytarex.dao.ItemDAO;
import br.com.cytarex.dao.ItemDAOJDBC;
import br.com.cytarex.dao.SefContribuinteDAO;
import br.com.cytarex.dao.SefContribuinteDAOJDBC;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.Cupom;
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
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class RelatorioVendasPorHorariosRN {
	/**
	 * Supplies the company whose client database is opened, and is passed to the exception
	 * handlers.
	 */
	private SessionObject sessionObject;
	
	public RelatorioVendasPorHorariosRN(SessionObject sessionObject) {
		this.sessionObject = sessionObject;
	}
	
	public RelatorioVendasItensHorarios gera(String[] codsBarras, Date dataInicial, Date dataFinal, Integer nLoja) throws RNException{
		Connection conDBUser = null;
		Connection conServerDBLogs = null;
		
		try {
			// Both connections are opened before validation, so invalid input still opens and then
			// closes them; if the second open fails, the finally block still closes the first.
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			conDBUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(this.sessionObject.getEmpresa(), "central"));
			//VALIDA DADOS
			this.validaDados(codsBarras, dataInicial, dataFinal, nLoja);
			//VERIFICA EXISTENCIA DA LOJA
			SefContribuinteDAO sefContribuinteDAO = new SefContribuinteDAOJDBC(conDBUser);
			SefContribuinte loja = sefContribuinteDAO.buscaPorNLoja(nLoja);
			
			if(loja==null) {
				throw new RNException("Loja '"+nLoja+"' não cadastrada!", TIPO_LOG.ATIVIDADE, "Não pôde gerar "+this.getClass()+" porque a loja "+nLoja+" não existe!", LOG.USUARIO);
			}
			
			//VERIFICA EXISTENCIA DOS ITENS PELO CODIGO DE BARRAS
			ItemDAO itemDAO = new ItemDAOJDBC(conDBUser);
			
			Map<String, Item> itensCadastro = itemDAO.mapeiaComCodigoBarra();
			
			ArrayList<Item> itens = new ArrayList<Item>();
			
			// Stops at the first unknown barcode; a repeated barcode is found and added again,
			// giving one entry in itens per array element.
			for(String codigoBarra : codsBarras) {
				Item item = itensCadastro.get(codigoBarra);
				
				if(item == null) {
					throw new RNException("Item de codigo de barras '"+codigoBarra+"' não cadastrado!", TIPO_LOG.ATIVIDADE, "Não pôde gerar "+this.getClass()+" porque o item de cod "+codigoBarra+" não existe!", LOG.USUARIO);
				}
				
				itens.add(item);
			}
			
			itensCadastro.clear();
			
			ArrayList<ItemHorarios> itensHorarios = new ArrayList<ItemHorarios>();
			
			itens.forEach(itemCadastro -> {
				itensHorarios.add(GeneralUtils.converteItemEmItemHorario(itemCadastro));
			});
			 
			CupomDAO cupomDAO = new CupomDAOJDBC(conDBUser);
			List<String> codsAux = Arrays.asList(codsBarras);
			
			// Each returned base is queried separately below, and receipts and hours from all of
			// them are merged into single lists.
			ArrayList<String> lnsMeses = GeneralUtils.listaBasesParaConsultasLnMesPorPeriodo(dataInicial, dataFinal, nLoja);
			
			ArrayList<LocalTime> horariosDistintos = new ArrayList<>();
			
			ArrayList<Cupom> cupons = new ArrayList<Cupom>();
			
			for(String dataBase : lnsMeses) {
				// The same full period is passed for every base.
				List<Cupom> cuponsBase = cupomDAO.listaPorPeriodo(dataInicial, dataFinal, dataBase);
				List<LocalTime> horarios = cupomDAO.listaHorariosVendasPorPeriodo(dataInicial, dataFinal, dataBase);
				for (LocalTime horario : horarios) { 
				    // A linear contains check keeps an hour seen in several bases only once. Hours
				    // are fetched without the barcodes, so an item can get intervals whose figures
				    // are all zero.
				    if (!horariosDistintos.contains(horario)) {
				    	horariosDistintos.add(horario);
				    }
				}
				// Mantem apenas itens nao cancelados que foram pedidos no relatorio
				cuponsBase.forEach(c -> {
					c.getItens().removeIf(i -> !i.getIndCancel().equals("N") || !codsAux.contains(i.getCodigoBarra()));
				});
				// Receipts left with no requested line are dropped; they would count zero below
				// anyway, and the hourly filters now scan fewer receipts.
				cuponsBase.removeIf(c -> c.getItens().isEmpty());
				cupons.addAll(cuponsBase);
			}
			
			// Ascending order makes each item's intervals come out chronologically.
			horariosDistintos.sort(new Comparator<LocalTime>() {
				@Override
				public int compare(LocalTime o1, LocalTime o2) {
					
					return o1.compareTo(o2);
				}
			});
			
			for (LocalTime localTime : horariosDistintos) {
				// The DAO lists whole hours, so the bucket starts at the top of the hour; e.g. 08:00
				// gives 08:00:00 to 08:59:59.
				LocalTime horaInicial = LocalTime.parse(localTime.toString());
				
				int hora = localTime.getHour();
				// Pads single-digit hours because LocalTime.parse needs two digits: hour 8 gives
				// "08:59:59", hour 14 gives "14:59:59".
				LocalTime horaFinal = LocalTime.parse((hora >9 ? hora : "0"+hora) + ":59:59");
				
				List<Cupom> cuponsDoHorario = cupons.stream().filter(c -> {
					LocalTime horaCupom = LocalTime.parse(c.getHora());
					// Groups as ((at or after start) and before end) or equal to end, so start <=
					// time <= end inclusive. A receipt at 08:59:59 falls in the 08:00 bucket and
					// one at 09:00:00 in the next. c.getHora() must be ISO time text such as
					// "08:15:30".
					if( (horaCupom.isAfter(horaInicial) || horaCupom.equals(horaInicial)) && horaCupom.isBefore(horaFinal) || horaCupom.equals(horaFinal)){
						return true;
					} else {
						return false;
					}
				}).collect(Collectors.toList());
				
				// Each hour forms one bucket, so a receipt is counted in only one.
				for (ItemHorarios item : itensHorarios) {
					List<Cupom> cuponsComEsteItemDesteHorario = cuponsDoHorario.stream().filter(c -> {
						
						List<String> codsBarrasNoCupom = c.getItens().stream().map(ZCupomItem::getCodigoBarra).collect(Collectors.toList());
						
						return codsBarrasNoCupom.contains(item.getCodigoBarra());
					}).collect(Collectors.toList());
					
					// Counts receipts, not lines: a receipt holding the item on two lines counts
					// once here.
					int totalCuponsComEsteItem = cuponsComEsteItemDesteHorario.size();
					// Sums every matching line of those receipts, so lines worth 10.0 and 5.0 on
					// one receipt give 15.0; quantities on the next line add up the same way.
					double totalVendidoDesteItem = cuponsComEsteItemDesteHorario.stream().flatMap(c -> c.getItens().stream().filter(itemDoCupom -> itemDoCupom.getCodigoBarra().equals(item.getCodigoBarra()))).mapToDouble(ZCupomItem::getValorTotal).sum();
					double qtdTotalVendidaDesteItem = cuponsComEsteItemDesteHorario.stream().flatMap(c -> c.getItens().stream().filter(itemDoCupom -> itemDoCupom.getCodigoBarra().equals(item.getCodigoBarra()))).mapToDouble(ZCupomItem::getQtd).sum();
					
					// The stored end is one second past horaFinal, e.g. 08:59:59 becomes 09:00;
					// for hour 23 LocalTime wraps it to 00:00.
					item.adicionaHorarioItem(horaInicial, horaFinal.plusSeconds(1), totalCuponsComEsteItem, qtdTotalVendidaDesteItem, totalVendidoDesteItem);
				}
			}
			
			RelatorioVendasItensHorarios relatorioVendasItensHorarios = new RelatorioVendasItensHorarios();
			relatorioVendasItensHorarios.setLoja(loja);
			relatorioVendasItensHorarios.setDataInicial(dataInicial);
			relatorioVendasItensHorarios.setDataFinal(dataFinal);
			relatorioVendasItensHorarios.setItens(itensHorarios);
			
			return relatorioVendasItensHorarios;
			
		} catch (DAOException daoException) {
			// An RNException is not caught here and reaches the caller unchanged; DAO and
			// connection errors are converted with the logs connection, which is still null if
			// opening it failed.
			throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, this.sessionObject);
		} catch (ConnectionException connectionException) {
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, this.sessionObject);
		} finally {
			//FECHA CONEXOES
			try{conDBUser.close();}catch(Exception e){System.err.println("Erro no fechamento da conexão com banco de dados em "+this.getClass());}
			// A connection that was never opened is null; the resulting exception is caught and
			// printed like any close failure.
			try{conServerDBLogs.close();}catch(Exception e){System.err.println("Erro no fechamento da conexão com banco de dados em "+this.getClass());}
		}
	}
	
	/**
	 * Checks run in order and the first failure is thrown; equal start and end dates pass, since
	 * only a start strictly after the end is rejected.
	 */
	private void validaDados(String[] codsBarras, Date dataInicial, Date dataFinal, Integer nLoja) throws RNException{
		if(codsBarras==null) {
			throw new RNException("Informe pelo menos um item!", TIPO_LOG.ATIVIDADE, "O codsBarras para "+this.getClass()+" está nulo!", LOG.USUARIO);
		}
		if(codsBarras.length < 1) {
			throw new RNException("Informe pelo menos um item!", TIPO_LOG.ATIVIDADE, "O codsBarras para "+this.getClass()+" está vazio!", LOG.USUARIO);
		}
		if(dataInicial==null) {
			throw new RNException("Data inicial inválida!", TIPO_LOG.ATIVIDADE, "A data inicial para "+this.getClass()+" está nula!", LOG.USUARIO);
		}
		if(dataFinal==null) {
			throw new RNException("Data final inválida!", TIPO_LOG.ATIVIDADE, "A data final para "+this.getClass()+" está nula!", LOG.USUARIO);
		}
		if(dataInicial.after(dataFinal)) {
			throw new RNException("A data inicial não pode ser depois da data final!", TIPO_LOG.ATIVIDADE, "A data inicial para "+this.getClass()+" está posterior a data final!", LOG.USUARIO);
		}
		if(nLoja==null) {
			throw new RNException("Loja inválida!", TIPO_LOG.ATIVIDADE, "O nLoja para "+this.getClass()+" está nulo!", LOG.USUARIO);
		}
	}
}
