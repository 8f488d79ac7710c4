/*
 * Builds a JSON listing of every item sold by one store in a date range, with ICMS per item and
 * overall totals. After checking the session and dates, it splits the range into months with
 * ControlePeriodoRelatorioVendas and queries ZCupomItemAntigoDao once per month, gathering all
 * items into one list. Each item then becomes a JSON object with unit cost and an ICMS rate
 * derived from its rate code by calcularPorcentagemIcms. ICMS and sold value totals accumulate
 * along the way. Errors are only printed.
 */
package br.com.cytarex.servlets.relatorios;

import br.com.cytarex.controle.ControlePeriodoRelatorioVendas;
import br.com.cytarex.dao.ZCupomItemAntigoDao;
import br.com.cytarex.modelo.MesAno;
import br.com.cytarex.modelo.ZCupomItemAntigo;
import br.com.cytarex.utils.LojaUtils;
import br.com.cytarex.utils.SessionObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

@WebServlet("/restrict/relatorios/itensVendidosAnalitico")
public class sItensVendidosAnalitico extends HttpServlet {

	private static final long serialVersionUID = 1390001430622906773L;
	
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String data1String, data2String;
		int nLoja;
		SessionObject sessionObject;
		SimpleDateFormat sdf;
		int diaInicio, diaFim, mesInicio, mesFim, anoInicio, anoFim;
		List<ZCupomItemAntigo> cupons;
		List<MesAno> listaMeses;
		ZCupomItemAntigoDao daoZcupom;
		Date dataInicio, dataFim;
		JSONArray cuponsJson;
		JSONObject cupomJson;
		double porcentagemIcms, totalIcms, totalVendido;
		JSONObject retornoJson;
		
		try{
			response.addHeader("Access-Control-Allow-Origin", "*");
			
			response.setContentType("application/json");
			
			data1String = request.getParameter("data1");
			data2String = request.getParameter("data2");
			
			nLoja = Integer.valueOf(request.getParameter("loja"));
			
			sessionObject =  (SessionObject) request.getSession().getAttribute("sessionObject");
			
			if(sessionObject == null){
				throw new Exception();
			}
			
			sdf = new SimpleDateFormat("dd/MM/yyyy");
			
			// Requiring exactly 10 characters enforces zero-padded dd/MM/yyyy, which the fixed
			// substring positions below depend on; a start after the end is rejected.
			if(data1String.length()!=10 || data2String.length()!=10 || sdf.parse(data1String).after(sdf.parse(data2String))){
				System.err.println("Data inválida!");
				throw new Exception();
			}
			
			
			// Day, month and year are read from positions 0-2, 3-5 and 6-10 of each date string.
			diaInicio = Integer.valueOf(data1String.substring(0, 2));
			diaFim = Integer.valueOf(data2String.substring(0, 2));
			mesInicio = Integer.valueOf(data1String.substring(3, 5));
			mesFim = Integer.valueOf(data2String.substring(3, 5));
			anoInicio = Integer.valueOf(data1String.substring(6, 10));
			anoFim = Integer.valueOf(data2String.substring(6, 10));
			
			cupons = new ArrayList<>();
			
			listaMeses = new ControlePeriodoRelatorioVendas().geraListaDeDatasParaRelatorio(mesInicio, anoInicio, mesFim, anoFim);
			daoZcupom = new ZCupomItemAntigoDao();
			
			dataInicio = null;
			dataFim = null;
			
			// The first month starts at diaInicio and the last ends at diaFim, while months in
			// between use days 01 to 31. For 15/01 to 10/03 this queries 15-31 January, 01-31
			// February and 01-10 March. A single-month range uses both diaInicio and diaFim.
			for(int indice = 0; indice < listaMeses.size(); indice++){
				MesAno mesAno = listaMeses.get(indice);
				if(indice != 0 && indice != listaMeses.size() - 1){
					dataInicio = sdf.parse("01" + "/" + mesAno.getMes() + "/" + mesAno.getAno());
					dataFim = sdf.parse("31" + "/" + mesAno.getMes() + "/" + mesAno.getAno());
					cupons.addAll(daoZcupom.buscarVendas(sessionObject, dataInicio, dataFim, nLoja));
				}else if(indice == 0 && indice != listaMeses.size() - 1){
					dataInicio = sdf.parse(diaInicio + "/" + mesAno.getMes() + "/" + mesAno.getAno());
					dataFim = sdf.parse("31" + "/" + mesAno.getMes() + "/" + mesAno.getAno());
					cupons.addAll(daoZcupom.buscarVendas(sessionObject, dataInicio, dataFim, nLoja));
				}else if(indice != 0 && indice == listaMeses.size() - 1){
					dataInicio = sdf.parse("01" + "/" + mesAno.getMes() + "/" + mesAno.getAno());
					dataFim = sdf.parse(diaFim  + "/" + mesAno.getMes() + "/" + mesAno.getAno());
					cupons.addAll(daoZcupom.buscarVendas(sessionObject, dataInicio, dataFim, nLoja));
				}else if(indice == 0 && indice == listaMeses.size() - 1){
					dataInicio = sdf.parse(diaInicio + "/" + mesAno.getMes() + "/" + mesAno.getAno());
					dataFim = sdf.parse(diaFim + "/" + mesAno.getMes() + "/" + mesAno.getAno());
					cupons.addAll(daoZcupom.buscarVendas(sessionObject, dataInicio, dataFim, nLoja));
				}
			}
			
			cuponsJson = new JSONArray();
			porcentagemIcms = 0;
			totalIcms = 0;
			totalVendido = 0;
			
			// Items keep the order of the monthly queries, so earlier months come first.
			for(ZCupomItemAntigo cupom : cupons){
				cupomJson = new JSONObject();
				
				cupomJson.put("coo", cupom.getCoo());
				cupomJson.put("necf", cupom.getNecf());
				cupomJson.put("data", sdf.format(cupom.getData()));
				cupomJson.put("hora", cupom.getHora());
				cupomJson.put("codigoBarra", cupom.getCodigoBarra());
				cupomJson.put("descricao", cupom.getDescricao());
				cupomJson.put("qtd", cupom.getQtd());
				cupomJson.put("valorTotal", cupom.getValorTotal());
				// Unit cost is the item's total cost divided by quantity, e.g. 30 over 3 gives 10.
				cupomJson.put("custoUnitario", cupom.getCusto() / cupom.getQtd());
				
				porcentagemIcms = calcularPorcentagemIcms(cupom.getAlq());
				cupomJson.put("icms", porcentagemIcms);
				// ICMS value is the rate applied to the item total, e.g. 18 percent of 50 gives 9.
				cupomJson.put("valorIcms", (porcentagemIcms * cupom.getValorTotal()) / 100);
				cuponsJson.put(cupomJson);
				
				// The total reads back the value just stored, so it matches what the item shows.
				totalIcms += cupomJson.getDouble("valorIcms");
				totalVendido += cupom.getValorTotal();
			}
			
			// The item list is no longer needed once every item has been converted to JSON.
			cupons.clear();
			
			retornoJson = new JSONObject();
			
			LojaUtils lojaUtils = new LojaUtils();
			
			retornoJson.put("loja", lojaUtils.buscarLojaJson(nLoja, sessionObject));
			retornoJson.put("cupons", cuponsJson);
			retornoJson.put("totalIcms", totalIcms);
			retornoJson.put("totalVendido", totalVendido);
			
			response.getWriter().write(retornoJson.toString());
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	// a alíquota vem como "T" seguido de 4 dígitos (ex.: T1800 -> 18.00)
	public double calcularPorcentagemIcms(String alq) {
		int indexT;
		double retorno;
		String substringAux;
		
		retorno = 0d;
		
		// Only text after the first "T" counts, and it must be exactly four digits. "T0700"
		// becomes "07.00", giving 7.0; a code with no T or a different length, such as "T18",
		// gives 0.
		indexT = alq.indexOf("T");
		
		if(indexT != -1) {
			substringAux = alq.substring(indexT + 1, alq.length());
			
			if(substringAux.length() == 4) {
				substringAux = substringAux.substring(0, 2) + "." + substringAux.substring(2, 4);
				retorno = Double.valueOf(substringAux);
			}
		}
		
		return retorno;
	}
}
