/*
 * Builds a one-month operating result statement for a store and returns it as JSON. The month
 * comes from the "periodo" parameter and the store from "loja". Net sales are summed from the
 * audited sales summaries for that month, and acquisition cost is summed from its own payables
 * query. The other payables are split into eight expense buckets by their result code. The totals
 * are chained into contribution margin, operating result, profit before income tax and final
 * profit, and each figure is also given as a percentage of sales.
 */
package br.com.cytarex.servlets.relatorios;

import br.com.cytarex.dao.ContasPagarDao;
import br.com.cytarex.dao.MapaResumoAntigoDao;
import br.com.cytarex.modelo.ContasPagar;
import br.com.cytarex.modelo.MapaResumoAntigo;
import br.com.cytarex.utils.LojaUtils;
import br.com.cytarex.utils.SessionObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

@WebServlet("/restrict/relatorios/resultadooperacional")
public class sResultadoOperacional extends HttpServlet{
	private static final long serialVersionUID = 1L;
	
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try{
			response.addHeader("Access-Control-Allow-Origin", "*");
			String dataString = request.getParameter("periodo");
			int nLoja = Integer.valueOf(request.getParameter("loja"));
			SessionObject sessionObject =  (SessionObject)request.getSession().getAttribute("sessionObject");
			
			// "periodo" is read by fixed position as MM/yyyy, so "03/2024" gives mes 3 and ano
			// 2024; any other layout fails here or gives wrong numbers.
			int mes = Integer.valueOf(dataString.substring(0,2));
			int ano = Integer.valueOf(dataString.substring(3,7));
			
			response.setContentType("application/json");
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			// A month without a leading zero, as in "01/3/2024", still parses under dd/MM/yyyy,
			// giving midnight on the first day of the month.
			Date dataInicio = sdf.parse("01/" + mes + "/" + ano);
			// last day of the month of dataInicio
			Calendar calendario = Calendar.getInstance();
			calendario.setTime(dataInicio);
			// getActualMaximum accounts for month length and leap years, so February 2024 ends on
			// the 29th; the time of day stays at the midnight taken from dataInicio.
			calendario.set(Calendar.DAY_OF_MONTH, calendario.getActualMaximum(Calendar.DAY_OF_MONTH));
			Date dataFim = calendario.getTime();
			
			
			int statusConferencia = 1;
			// Only sales summaries with conference status 1 go into revenue.
			List<MapaResumoAntigo> listaMapaResumo = new MapaResumoAntigoDao().listarVendas(sessionObject, dataInicio, dataFim, nLoja, statusConferencia);
			
			double receitaVendas = 0;
			for (MapaResumoAntigo mapaResumo : listaMapaResumo) {
				receitaVendas+=mapaResumo.getVendaLiquida();
			}
			listaMapaResumo.clear();
			
			ContasPagarDao daoContas = new ContasPagarDao();
			// Acquisition cost is taken from its own query by month and year rather than from the
			// date range, and is summed apart from the result-code buckets below.
			List<ContasPagar> listaContasPagar = daoContas.buscaContasCustoAquisicao(sessionObject, nLoja, mes, ano);			
			double custoAquisicao = 0.00;
			for (ContasPagar contasPagar : listaContasPagar) {
				custoAquisicao+=contasPagar.getValor();
			}
			listaContasPagar.clear();
			
			listaContasPagar = daoContas.buscaContas(sessionObject, nLoja, mes, ano);
			double imposto = 0.00;
			double despVariaveisVendas = 0.00;
			double despAdministrativas = 0.00;
			double despComerciais = 0.00;
			double despMaquinas = 0.00;
			double despBancarias = 0.00;
			double despFinanceiras = 0.00;
			double ir = 0.00;
			
			// Result codes 1 to 8 each map to one bucket; a payable with any other code is left
			// out of every total.
			for (ContasPagar contasPagar : listaContasPagar) {				
				if(contasPagar.getResultado() == 1){
					imposto+=contasPagar.getValor();
				}else if(contasPagar.getResultado() == 2){
					despVariaveisVendas+=contasPagar.getValor();
				}else if(contasPagar.getResultado() == 3){
					despAdministrativas+=contasPagar.getValor();
				}else if(contasPagar.getResultado() == 4){
					despComerciais+=contasPagar.getValor();
				}else if(contasPagar.getResultado() == 5){
					despMaquinas+=contasPagar.getValor();
				}else if(contasPagar.getResultado() == 6){
					despBancarias+=contasPagar.getValor();
				}else if(contasPagar.getResultado() == 7){
					despFinanceiras+=contasPagar.getValor();
				}else if(contasPagar.getResultado() == 8){
					ir+=contasPagar.getValor();
				}
				
			}
			listaContasPagar.clear();

			JSONObject dadosRetorno = new JSONObject();
			
			dadosRetorno.put("loja", new LojaUtils().buscarLojaJson(nLoja, sessionObject));
			dadosRetorno.put("receitaVendas", receitaVendas);
			dadosRetorno.put("custoAquisicao", custoAquisicao);
			dadosRetorno.put("imposto", imposto);
			dadosRetorno.put("despVariaveisVendas", despVariaveisVendas);
			dadosRetorno.put("despAdministrativas", despAdministrativas);
			dadosRetorno.put("despComerciais", despComerciais);
			dadosRetorno.put("despMaquinas", despMaquinas);
			dadosRetorno.put("despBancarias", despBancarias);
			dadosRetorno.put("despFinanceiras", despFinanceiras);
			dadosRetorno.put("ir", ir);
			// Contribution margin is revenue less acquisition cost, tax and variable selling
			// expenses: 1000 - 400 - 100 - 50 = 450.
			dadosRetorno.put("margemContribuicao", receitaVendas-custoAquisicao-imposto-despVariaveisVendas);
			// Each later subtotal is read back from the JSON just written, so these puts must stay
			// in this order: operating result subtracts administrative, commercial, machine and
			// bank expenses from the margin.
			dadosRetorno.put("resultadoOperacional", dadosRetorno.getDouble("margemContribuicao")-despAdministrativas-despComerciais-despMaquinas-despBancarias);
			// Profit before income tax then subtracts financial expenses, and final profit below
			// subtracts the income tax bucket.
			dadosRetorno.put("lucroAir", dadosRetorno.getDouble("resultadoOperacional")-despFinanceiras);
			dadosRetorno.put("lucroFinal", dadosRetorno.getDouble("lucroAir")-ir);
			
			// Zero revenue would make every percentage a division by zero, so each percentage key
			// is set to 0 instead and the response keeps the same keys.
			if(receitaVendas!=0){
				dadosRetorno.put("custoAquisicaoPerc", (custoAquisicao*100)/receitaVendas);
				dadosRetorno.put("impostoPerc", (imposto*100)/receitaVendas);
				dadosRetorno.put("despVariaveisVendasPerc", (despVariaveisVendas*100)/receitaVendas);
				dadosRetorno.put("despAdministrativasPerc", (despAdministrativas*100)/receitaVendas);
				dadosRetorno.put("despComerciaisPerc", (despComerciais*100)/receitaVendas);
				dadosRetorno.put("despMaquinasPerc", (despMaquinas*100)/receitaVendas);
				dadosRetorno.put("despBancariasPerc", (despBancarias*100)/receitaVendas);
				dadosRetorno.put("despFinanceirasPerc", (despFinanceiras*100)/receitaVendas);
				dadosRetorno.put("irPerc", (ir*100)/receitaVendas);
				// With revenue 1000 and a margin of 450, the margin percentage is 450 * 100 / 1000
				// = 45.
				dadosRetorno.put("margemContribuicaoPerc", (dadosRetorno.getDouble("margemContribuicao")*100)/receitaVendas);
				dadosRetorno.put("resultadoOperacionalPerc", (dadosRetorno.getDouble("resultadoOperacional")*100)/receitaVendas);
				dadosRetorno.put("lucroAirPerc", (dadosRetorno.getDouble("lucroAir")*100)/receitaVendas);
				dadosRetorno.put("lucroFinalPerc", (dadosRetorno.getDouble("lucroFinal")*100)/receitaVendas);
			}else{
				dadosRetorno.put("custoAquisicaoPerc", 0);
				dadosRetorno.put("impostoPerc", 0);
				dadosRetorno.put("despVariaveisVendasPerc", 0);
				dadosRetorno.put("despAdministrativasPerc", 0);
				dadosRetorno.put("despComerciaisPerc", 0);
				dadosRetorno.put("despMaquinasPerc", 0);
				dadosRetorno.put("despBancariasPerc", 0);
				dadosRetorno.put("despFinanceirasPerc", 0);
				dadosRetorno.put("irPerc", 0);
				dadosRetorno.put("margemContribuicaoPerc", 0);
				dadosRetorno.put("resultadoOperacionalPerc", 0);
				dadosRetorno.put("lucroAirPerc", 0);
				dadosRetorno.put("lucroFinalPerc", 0);
			}
			
			response.getWriter().write(dadosRetorno.toString());
			
			
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
