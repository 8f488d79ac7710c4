/*
 * Serves a JSON audit of fiscal receipt items for one store. The request's dates, necf and coo
 * pick one of five DAO searches, and the returned items are regrouped into a tree: necf entries,
 * each holding its distinct coo entries, each holding its items. Every grouping step scans one
 * flat JSONArray built from the DAO list, so the steps must run in the order service calls them:
 * necfs, then coos, then items, then coo totals, then necf totals. Item rates are resolved through
 * a St map read from the company's central database. Any exception is printed and, if the response
 * is not yet committed, answered with status 500.
 */
package br.com.cytarex.servlets.relatorios;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.dao.StDAO;
import br.com.cytarex.dao.StDAOJDBC;
import br.com.cytarex.dao.ZCupomItemAntigoDao;
import br.com.cytarex.modelo.St;
import br.com.cytarex.modelo.ZCupomItemAntigo;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.GeneralUtils;
import br.com.cytarex.utils.LojaUtils;
import br.com.cytarex.utils.SessionObject;

import java.io.IOException;
import java.sql.Connection;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@WebServlet(value="/restrict/relatorios/buscarcupons")
public class sAuditoriaCupom extends HttpServlet{

	private static final long serialVersionUID = 1L;

	
	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		
		 Connection conDB = null;
		try{
			// The wildcard CORS header lets pages from any origin read this response.
			response.addHeader("Access-Control-Allow-Origin", "*");
			//pegando os parametros passados
			String dataString = request.getParameter("data");
			String data2String = request.getParameter("data2");
			// loja, necf and coo must be integer strings, and a missing or non-numeric value
			// throws here and ends in status 500; for necf and coo, 0 means the filter is not
			// used.
			int nLoja = Integer.valueOf(request.getParameter("loja"));
			int necf = Integer.valueOf(request.getParameter("necf"));
			int coo = Integer.valueOf(request.getParameter("coo"));
			
			SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
			response.setContentType("application/json");
			ZCupomItemAntigoDao daoZCupom = new ZCupomItemAntigoDao();
			List<ZCupomItemAntigo> lista = null;
			JSONArray listaJsonAuxiliar = new JSONArray();
			JSONArray listaRetorno = new JSONArray();
			 
			//setando a lista de cupons de acordo com o que foi passado
			if(verificaSeBuscaPorData(dataString, data2String, necf, coo)){

				Date data = new SimpleDateFormat("dd/MM/yyyy").parse(dataString);
				Date data2 = new SimpleDateFormat("dd/MM/yyyy").parse(data2String);
				lista  = daoZCupom.buscarCuponsPorData(sessionObject, data, data2, nLoja);}
			
			else if (verificaSeBuscaPorDataCoo(dataString, data2String, necf, coo)){
				Date data = new SimpleDateFormat("dd/MM/yyyy").parse(dataString);
				Date data2 = new SimpleDateFormat("dd/MM/yyyy").parse(data2String);
				lista  =  daoZCupom.buscarCuponsPorDataECoo(sessionObject , data, data2,  nLoja, coo);}
			
			else if (verificaSeBuscaPorDataNecf(dataString, data2String, necf, coo)){
				Date data = new SimpleDateFormat("dd/MM/yyyy").parse(dataString);
				Date data2 = new SimpleDateFormat("dd/MM/yyyy").parse(data2String);
				lista  =  daoZCupom.buscarCuponsPorDataENecf(sessionObject, data, data2,  nLoja, necf);}
			
			else if (verificaSeBuscaPorDataNecfCoo(dataString, data2String, necf, coo)){
				Date data = new SimpleDateFormat("dd/MM/yyyy").parse(dataString);
				Date data2 = new SimpleDateFormat("dd/MM/yyyy").parse(data2String);
				lista  =  daoZCupom.buscarCuponsPorDataNecfECoo(sessionObject, data,data2, nLoja, necf, coo);}
			
			else if (verificaSeBuscaPorNecfCoo(dataString, data2String, necf, coo))
				lista = daoZCupom.buscarCuponsPorNecfECoo(sessionObject,nLoja, necf, coo);
			else throw new Exception();
			
			//setando um JSONArray auxiliar com todos os itens
			setarJsonArrayAuxiliarCupons(lista,listaJsonAuxiliar);
			//limpando a lista usada para criar o JSONArray
			lista.clear();
			
			//setando os necfs do JSON de retorno
			setarNecfsNoJsonRetorno(listaJsonAuxiliar, listaRetorno);
			
			//setando os coos que saíram no necf baseado na comparação do 
			//JSONArray com todos os itens com o JSONObject de cada necf do JSONArray de retorno
			for(int i =0 ;i<listaRetorno.length();i++){
				// Each necf entry gets its coo list from a full pass over all items, so the work
				// grows with the necf count times the item count.
				JSONObject obj = listaRetorno.getJSONObject(i);
				setarCoosDistintosNoJsonObjDeJsonRetorno(obj, listaJsonAuxiliar);
			}
			
			//pegando mapSts da base de dados central
			conDB = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));
			// The central connection opened just above is the only one this method closes, in the
			// finally block; mapSts is handed, with each item's alq code, to
			// GeneralUtils.getPorcentagemAliquota.
			StDAO stDAO = new StDAOJDBC(conDB);
			Map<String,St> mapSts = stDAO.mapeiaComSt();

			//setando os itens do Coo de cada Necf
			for(int i =0 ;i<listaRetorno.length();i++){
				JSONObject necfJson = listaRetorno.getJSONObject(i);
				for(int j =0; j<necfJson.getJSONArray("listaCoo").length();j++){
					JSONObject cooJson = necfJson.getJSONArray("listaCoo").getJSONObject(j);
					
					// Items are appended in the flat array's order, so each coo keeps the DAO's
					// item order, and that order decides which item later supplies the coo's hora
					// and data.
					setarItensNoCooDeCadaNecf(listaJsonAuxiliar, necfJson, cooJson, mapSts);
				}
				
			}
			//setando o valor total e líquido de cada Coo
			setarTotalBrutoELiquidoDeCadaCoo(listaRetorno);
		
			//setando o valor total e líquido no Necf
			for(int i =0 ;i<listaRetorno.length();i++){
				JSONObject necfJson = listaRetorno.getJSONObject(i);
				
				// Necf totals add up the already rounded coo totals and are not rounded again; for
				// example, coos of 13.75 and 4.25 give 18.0.
				double totalBruto = 0;
				double totalLiquido = 0;
				for(int j =0; j<necfJson.getJSONArray("listaCoo").length();j++){
					JSONObject cooJson = necfJson.getJSONArray("listaCoo").getJSONObject(j);
					cooJson.put("necf", necfJson.getInt("necf"));
					
					totalBruto += cooJson.getDouble("totalBruto");
					totalLiquido += cooJson.getDouble("totalLiquido");
					
					//Se nenhum item estiver com indCancel = N quer dizer que itensCancelados = true
					boolean todosCancelados = true;
					for(int k=0; k<cooJson.getJSONArray("itens").length(); k++){
						JSONObject itemJson = cooJson.getJSONArray("itens").getJSONObject(k);
						itemJson.put("necf", necfJson.getInt("necf"));
						itemJson.put("nCoo", cooJson.getInt("nCoo"));
						
						if(itemJson.getString("indCancel").equalsIgnoreCase("N"))
							todosCancelados = false;
					}
					
					// A coo always has at least one item, because it was created from an item with
					// the same necf and coo, so this flag and the last-item lookups below never
					// see an empty array.
					cooJson.put("itensCancelados", todosCancelados);
					
					//setando a hora e data no JSONObj do Coo que foi pego do ultimo item do array
					cooJson.put("hora", cooJson.getJSONArray("itens").getJSONObject(cooJson.getJSONArray("itens").length() - 1).getString("hora"));
					cooJson.put("data", cooJson.getJSONArray("itens").getJSONObject(cooJson.getJSONArray("itens").length() - 1).getString("dataBr"));
				}	
				necfJson.put("totalBruto", totalBruto);
				necfJson.put("totalLiquido", totalLiquido);
			}
			
			JSONObject retorno = new JSONObject();
			// The top-level object holds the store JSON from LojaUtils under loja and the necf
			// array under dados.
			retorno.put("loja", new LojaUtils().buscarLojaJson(nLoja, sessionObject));
			retorno.put("dados", listaRetorno);
			
			response.getWriter().write(retorno.toString());		
			
			
		}catch(Exception e){
			e.printStackTrace();
			// setStatus has no effect once the response is committed, so it is only set before
			// that point.
			if (!response.isCommitted()) {
				response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		}finally{
			if(conDB != null){
				try{
					conDB.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}}
	
	/**
	 * Recomputes both totals for every coo from its items: totalBruto adds every valorTotal, and
	 * totalLiquido adds only items whose indCancel is N, in any case. Each sum is rounded to two
	 * places through DecimalFormat, whose separator follows the default locale, so a comma is
	 * swapped for a dot before Double.valueOf parses it. For example, items of 10.50 (N) and 3.25
	 * (S) give totalBruto 13.75 and totalLiquido 10.5.
	 */
	private void setarTotalBrutoELiquidoDeCadaCoo(JSONArray listaRetorno) throws JSONException {
		double totalBruto = 0;
		double totalLiquido = 0;
		DecimalFormat df = new DecimalFormat("0.00");
		for(int i =0 ;i<listaRetorno.length();i++){
			JSONObject necfJson = listaRetorno.getJSONObject(i);
			
			for(int j =0; j<necfJson.getJSONArray("listaCoo").length();j++){
				JSONObject cooJson = necfJson.getJSONArray("listaCoo").getJSONObject(j);
				
				// The counters reset for each coo, so sums never carry over between coos.
				totalBruto= 0;
				totalLiquido = 0;
				for(int k =0;k<cooJson.getJSONArray("itens").length();k++){
					JSONObject itemJson = cooJson.getJSONArray("itens").getJSONObject(k);
					
					totalBruto += itemJson.getDouble("valorTotal");
					if(itemJson.getString("indCancel").equalsIgnoreCase("N"))
						totalLiquido += itemJson.getDouble("valorTotal");
				}
				cooJson.put("totalBruto", Double.valueOf(df.format(totalBruto).replace(",", ".")));
				cooJson.put("totalLiquido", Double.valueOf(df.format(totalLiquido).replace(",", ".")));
				
			}
			
		}
	}

	/**
	 * Scans the whole flat array and copies every item whose necf and coo match this entry into
	 * its itens array. Keys are renamed on the way (nitem becomes nItem), and the alq code is
	 * replaced by the rate computed from mapSts. A missing key in any matching item throws
	 * JSONException and fails the whole request.
	 */
	private void setarItensNoCooDeCadaNecf(JSONArray listaJsonAuxiliar, JSONObject necfJson, JSONObject cooJson, Map<String,St> mapSts)
			throws JSONException {
		for(int k=0; k<listaJsonAuxiliar.length(); k++){
			JSONObject auxiliar = listaJsonAuxiliar.getJSONObject(k);
			
			if(auxiliar.getInt("necf") == necfJson.getInt("necf") && auxiliar.getInt("coo") == cooJson.getInt("nCoo")){
				JSONObject item = new JSONObject();
				
				item.put("nItem", auxiliar.getInt("nitem"));
				item.put("codigoBarra", auxiliar.getString("codigoBarra"));
				item.put("descricao", auxiliar.getString("descricao"));
				item.put("qtd", auxiliar.getDouble("qtd"));
				item.put("unidade", auxiliar.getString("unidade"));
				item.put("valorUnitario", auxiliar.getDouble("valorUnitario"));
				item.put("valorTotal", auxiliar.getDouble("valorTotal"));
				item.put("alq", GeneralUtils.getPorcentagemAliquota(auxiliar.getString("alq"), mapSts));
				item.put("indCancel", auxiliar.getString("indCancel"));
				item.put("dataBr",auxiliar.getString("dataBr"));
				item.put("hora",auxiliar.getString("hora"));
				item.put("ccf",auxiliar.getInt("ccf"));
				
				cooJson.getJSONArray("itens").put(item);
			}
		}
	}

	/**
	 * Adds a coo entry for each coo number first seen among this necf's items, taking that first
	 * item's ccf and starting with an empty itens array. Later items with the same coo are skipped
	 * by the existence check, while the same coo number under another necf gets its own entry
	 * there.
	 */
	private void setarCoosDistintosNoJsonObjDeJsonRetorno(JSONObject obj,
			JSONArray listaJsonAuxiliar) throws JSONException {

		for(int i=0;i<listaJsonAuxiliar.length();i++){
			JSONObject auxiliar = listaJsonAuxiliar.getJSONObject(i);
			
			if(obj.getInt("necf") == auxiliar.getInt("necf") && !verificaSeCooExisteEmJsonObjDeJsonRetorno(obj,auxiliar.getInt("coo"))){
				JSONObject coo = new JSONObject();
				coo.put("nCoo", auxiliar.getInt("coo"));
				coo.put("ccf", auxiliar.getInt("ccf"));
				coo.put("itens", new JSONArray());
				obj.getJSONArray("listaCoo").put(coo);
			}
		}
		
	}

	/**
	 * Linear search of this necf's listaCoo, returning true on the first entry whose nCoo matches.
	 */
	private boolean verificaSeCooExisteEmJsonObjDeJsonRetorno(JSONObject obj, int nCoo)
			throws JSONException {

		for(int i=0;i<obj.getJSONArray("listaCoo").length();i++){
			JSONObject cooJSON = obj.getJSONArray("listaCoo").getJSONObject(i);
			
			if(nCoo == cooJSON.getInt("nCoo"))
				return true;
		}
		
		return false;
	}

	/**
	 * Builds one entry per distinct necf, in order of first appearance, each with an empty
	 * listaCoo that later steps fill.
	 */
	private void setarNecfsNoJsonRetorno(JSONArray listaJsonAuxiliar, JSONArray listaRetorno) throws JSONException {
		for(int i=0; i<listaJsonAuxiliar.length(); i++){
			JSONObject cupomJson= listaJsonAuxiliar.getJSONObject(i);
			
			if(!buscaNecf(cupomJson.getInt("necf"),listaRetorno)){
				JSONObject obj = new JSONObject();
				obj.put("necf", cupomJson.getInt("necf"));
				obj.put("listaCoo", new JSONArray());
				listaRetorno.put(obj);
			}
		}
		
	}
	
	/**
	 * Linear search that returns true when any entry in arrayJson already has this necf.
	 */
	private boolean buscaNecf(int necf,JSONArray arrayJson) throws JSONException{
		for(int i=0; i<arrayJson.length(); i++){
			JSONObject obj = arrayJson.getJSONObject(i);
			
			if(obj.getInt("necf") == necf)
				return true;
		}
		return false;
	}

	/**
	 * org.json's bean constructor turns the item's getters into keys, which is where the keys read
	 * later, such as necf, coo and nitem, come from; any class key is dropped.
	 */
	private void setarJsonArrayAuxiliarCupons(List<ZCupomItemAntigo> lista, JSONArray listaJSON){
		
		for(ZCupomItemAntigo cupom : lista){
			JSONObject obj = new JSONObject(cupom);
			obj.remove("class");
			listaJSON.put(obj);
		}	
	}

	 /**
	  * Matches a date range with a coo filter: necf must be 0 and coo positive.
	  */
	 public boolean verificaSeBuscaPorDataCoo(String data, String data2,int necf, int coo) {
		if (data.length() == 10 && data2.length() == 10 && necf == 0 && coo > 0) 
			return true;
		else
			return false;
	}
	
	/**
	 * Checks only data, not data2, so whatever data2 holds is ignored whenever data is shorter
	 * than 10 characters.
	 */
	public boolean verificaSeBuscaPorNecfCoo(String data, String data2, int necf, int coo) {
		if (data.length() < 10 && necf > 0 && coo > 0) 
			return true;
		else
			return false;
	}
	
	/**
	 * Matches a date range with a necf filter: necf positive and coo 0.
	 */
	public boolean verificaSeBuscaPorDataNecf(String data, String data2, int necf, int coo) {
		if (data.length() == 10 && data2.length() == 10 && necf > 0 && coo == 0) 
			return true;
		else
			return false;
	}
	
	/**
	 * Matches a date range with both necf and coo positive.
	 */
	public boolean verificaSeBuscaPorDataNecfCoo(String data, String data2, int necf, int coo) {
		if (data.length() == 10 && data2.length() == 10 && necf > 0 && coo > 0) 
			return true;
		else
			return false;
	}
	
	/**
	 * Matches a date range alone, with necf and coo both 0; being the first predicate called, a
	 * null date string throws here.
	 */
	public boolean verificaSeBuscaPorData(String data, String data2 , int necf , int coo){
		if (data.length() == 10 && data2.length() == 10 && necf == 0 && coo ==0 )
			return true;
		else
			return false;
	}
	
	

}
