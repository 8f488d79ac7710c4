/*
 * Builds a per-store ranking of best-selling items for a date range and returns it as JSON.
 * service reads the dd/MM/yyyy bounds, asks ControlePeriodoRelatorioVendas for the months they
 * span and queries ZCupomItemAntigoDao once per month, clipping the first and last months to the
 * requested days. Each store's rows are merged by barcode through retornoAgrupagemtoCupons, sorted
 * in descending order, cut to nItens and totalled. Any failure ends in the outer catch, so nothing
 * is written to the response.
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
import java.util.stream.Collectors;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

@WebServlet("/restrict/relatorios/maisvendidos")
public class sItensMaisVendidos extends HttpServlet {
	private static final long serialVersionUID = 1L;

	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		JSONObject retorno;
		JSONArray nLojasJSONArray;
		JSONObject lojaJson;
		JSONObject cupomJson;
		SessionObject sessionObject;
		LojaUtils lojaUtils;
		
		String data1String, data2String, ordenacaoString;
		SimpleDateFormat sdf;
		
		List<MesAno> listaMeses;
		List<ZCupomItemAntigo> listaZcupom;
		int mesInicio, mesFim, anoInicio, anoFim, diaInicio, diaFim, nItens;
		Date dataInicio, dataFim;
		ZCupomItemAntigoDao daoZcupom;
		
		Double valorTotalItens;
		Double valorTotalPeriodo;
		Double porcentagemParticipacaoItens;
		
		try{
			// Lets a page from any origin read this JSON response.
			response.addHeader("Access-Control-Allow-Origin", "*");
			
			response.setContentType("application/json");
			
			data1String = request.getParameter("data1");
			data2String = request.getParameter("data2");
			
			ordenacaoString = request.getParameter("ordenacao");
			
			nLojasJSONArray = new JSONArray(request.getParameter("nLojas"));
			
			sessionObject =  (SessionObject) request.getSession().getAttribute("sessionObject");
			
			// A missing or non-numeric nItens throws here and skips straight to the outer catch.
			nItens = Integer.valueOf(request.getParameter("nItens"));
			
			sdf = new SimpleDateFormat("dd/MM/yyyy");
			
			// Requiring exactly ten characters keeps the fixed substring offsets below valid, and
			// a start after the end aborts the whole request.
			if(data1String.length()!=10 || data2String.length()!=10 || sdf.parse(data1String).after(sdf.parse(data2String))){
				System.err.println("Data inválida!");
				throw new Exception();
			}
			// Fields sit at fixed positions, so "05/03/2024" gives day 5, month 3 and year 2024.
			mesInicio = Integer.valueOf(data1String.substring(3, 5));
			mesFim = Integer.valueOf(data2String.substring(3, 5));
			anoInicio = Integer.valueOf(data1String.substring(6, 10));
			anoFim = Integer.valueOf(data2String.substring(6, 10));
			
			listaMeses = new ControlePeriodoRelatorioVendas().geraListaDeDatasParaRelatorio(mesInicio, anoInicio, mesFim, anoFim);
			
			diaInicio = Integer.valueOf(data1String.substring(0, 2));
			diaFim = Integer.valueOf(data2String.substring(0, 2));
			
			listaZcupom = new ArrayList<>();
			daoZcupom = new ZCupomItemAntigoDao();
			
			dataInicio = null;
			dataFim = null;
			
			retorno = new JSONObject();
			
			retorno.put("lojas", new JSONArray());
			
			lojaUtils = new LojaUtils();
			
			for(int i = 0; i < nLojasJSONArray.length(); i++){
				lojaJson = lojaUtils.buscarLojaJson(nLojasJSONArray.getInt(i), sessionObject);
				
				// The four branches cover every index, so both bounds are always set. For a March
				// to May list, March runs from diaInicio to 31, April from 01 to 31 and May from
				// 01 to diaFim. A one-month list uses diaInicio to diaFim.
				for(int indice = 0; indice < listaMeses.size(); indice++){
					MesAno mesAno = listaMeses.get(indice);
					if(indice != 0 && indice != listaMeses.size() - 1){
						dataInicio = sdf.parse("01" + "/" + mesAno.getMes() + "/" + mesAno.getAno());
						dataFim = sdf.parse("31" + "/" + mesAno.getMes() + "/" + mesAno.getAno());
						System.out.println("CASO MÊS DO MEIO. " + "Data inicio : " + dataInicio.toString() + " | Data fim : " + dataFim.toString());
					}else if(indice == 0 && indice != listaMeses.size() - 1){
						dataInicio = sdf.parse(diaInicio + "/" + mesAno.getMes() + "/" + mesAno.getAno());
						dataFim = sdf.parse("31" + "/" + mesAno.getMes() + "/" + mesAno.getAno());
						System.out.println("CASO MÊS INICIAL " + "Data inicio : " + dataInicio.toString() + " | Data fim : " + dataFim.toString());
					}else if(indice != 0 && indice == listaMeses.size() - 1){
						dataInicio = sdf.parse("01" + "/" + mesAno.getMes() + "/" + mesAno.getAno());
						dataFim = sdf.parse(diaFim + "/" + mesAno.getMes() + "/" + mesAno.getAno());
						System.out.println("CASO MÊS FINAL " + "Data inicio : " + dataInicio.toString() + " | Data fim : " + dataFim.toString());
					}else if(indice == 0 && indice == listaMeses.size() - 1){
						dataInicio = sdf.parse(diaInicio + "/" + mesAno.getMes() + "/" + mesAno.getAno());
						dataFim = sdf.parse(diaFim + "/" + mesAno.getMes() + "/" + mesAno.getAno());
						System.out.println("CASO MÊS INICIAL E FINAL (CONSULTA DENTRO DE APENAS UM MÊS) " + "Data inicio : " + dataInicio.toString() + " | Data fim : " + dataFim.toString());
					}
					
					// Rows from every month of this store pile up in the same list and are merged
					// after the month loop.
					listaZcupom.addAll(daoZcupom.buscarTotalVendidoCuponsNoMes(sessionObject, dataInicio, dataFim, lojaJson.getInt("nLoja")));
				}
		        
		        // agrupa os itens pelo código de barras, somando quantidade e valor
		        listaZcupom = listaZcupom.stream()
		        		.collect(Collectors.groupingBy(z -> z.getCodigoBarra()))
		        		.entrySet()
		        		.stream()
		        		.map(e -> { return e.getValue().stream().reduce((f1, f2) -> { return retornoAgrupagemtoCupons(f1, f2);});})
		        		.map(f -> f.get())
		        		.collect(Collectors.toList());
		        
		        // Both comparators put b before a, so the largest comes first. Any value other
		        // than "quantidade" sorts by total value, and a missing parameter throws into the
		        // outer catch.
		        if(ordenacaoString.equals("quantidade")){
		        	listaZcupom.sort((a, b) -> Double.compare(b.getQtd(), a.getQtd()));
		        }else{
		        	listaZcupom.sort((a, b) -> Double.compare(b.getValorTotal(), a.getValorTotal()));
		        }
		        
		        lojaJson.put("itens", new JSONArray());
		        
		        valorTotalItens = 0d;
		        // Capping at the list size keeps get(j) in range, and a zero or negative nItens
		        // adds no items.
		        int limiteItens = Math.min(nItens, listaZcupom.size());
		        for(int j = 0; j < limiteItens; j++){
		        	try{
		        		ZCupomItemAntigo z = listaZcupom.get(j);
		            	// The item's getters become the JSON fields, and the store number is added
		            	// so each entry can be traced to its store.
		            	cupomJson = new JSONObject(z);
		            	cupomJson.put("nLoja", lojaJson.getInt("nLoja"));
		            	lojaJson.getJSONArray("itens").put(cupomJson);
		            	valorTotalItens = valorTotalItens + z.getValorTotal();
		        	}catch(Exception ex){
		        		System.err.println("Não possui item na posição " + j);
		        	}
		        }
		        
		        // This sums every grouped item, not only the ranked ones, so the percentage below
		        // is the top items' share of the store's sales.
		        valorTotalPeriodo = listaZcupom.stream().mapToDouble(z -> z.getValorTotal()).sum();
		        
		        // For example, top items worth 50 out of 200 give 25. A zero total gives 100 and
		        // avoids dividing by zero.
		        if(valorTotalPeriodo > 0){
		        	porcentagemParticipacaoItens = (valorTotalItens * 100) / valorTotalPeriodo;
		        }else{
		        	porcentagemParticipacaoItens = 100d;
		        }
		        
		        // The list is reused across stores. Without clearing it, the next store's addAll
		        // would mix in this store's rows.
		        listaZcupom.clear();
		        
		        lojaJson.put("totalVendidoPeriodo", valorTotalPeriodo);
		        lojaJson.put("totalVendidoItens", valorTotalItens);
		        lojaJson.put("percPartItens", porcentagemParticipacaoItens);
		       	retorno.getJSONArray("lojas").put(lojaJson);
		    }
			
			response.getWriter().write(retorno.toString());
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Merges two rows with the same barcode. Description and sector are taken from f1, while
	 * quantity and value are added, so 2 units worth 10.0 plus 3 units worth 15.0 give 5 units
	 * worth 25.0.
	 */
	private ZCupomItemAntigo retornoAgrupagemtoCupons(ZCupomItemAntigo f1, ZCupomItemAntigo f2) {
		ZCupomItemAntigo cupomRetorno = new ZCupomItemAntigo();
        
        cupomRetorno.setCodigoBarra(f1.getCodigoBarra());
        cupomRetorno.setDescricao(f1.getDescricao());
        cupomRetorno.setQtd(f1.getQtd() + f2.getQtd());
        cupomRetorno.setValorTotal(f1.getValorTotal() + f2.getValorTotal());
        cupomRetorno.setCodSetor(f1.getCodSetor());
        
        return cupomRetorno;
	}

}
