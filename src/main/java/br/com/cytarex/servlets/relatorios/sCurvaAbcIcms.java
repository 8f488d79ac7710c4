/*
 * Builds an ABC-curve sales report as JSON for one store and a date range. It gathers sold-item
 * rows month by month from the coupon item DAO, merges rows that share a barcode, keeps only items
 * whose alq has at least six non-blank characters, and sorts them by total sold, highest first.
 * Each item's share of the grand total is added to a running percentage in that order, and that
 * running figure places the item in class A, B or C against the requested cut-offs. Class totals
 * and average margins are computed, each item is tagged with its class and, where the store's cost
 * map has its barcode, its last cost, and the JSON is written to the response.
 */
package br.com.cytarex.servlets.relatorios;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.controle.ControlePeriodoRelatorioVendas;
import br.com.cytarex.dao.CustoLojaDAO;
import br.com.cytarex.dao.CustoLojaDAOJDBC;
import br.com.cytarex.dao.ZCupomItemAntigoDao;
import br.com.cytarex.modelo.CustoLoja;
import br.com.cytarex.modelo.MesAno;
import br.com.cytarex.modelo.ZCupomItemAntigo;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.LojaUtils;
import br.com.cytarex.utils.SessionObject;

import com.mysql.jdbc.Connection;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

@WebServlet("/restrict/relatorios/curvaabcicms")
public class sCurvaAbcIcms extends HttpServlet {
	private static final long serialVersionUID = 1L;


    /**
     * Expects data1 and data2 as dd/MM/yyyy, loja as an integer, porcentagemA/B/C, and a
     * sessionObject session attribute. Any exception is printed in the catch, and then nothing is
     * written to the body.
     */
    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    	
    	Connection conMysql = null;

    	try {
        	
        	response.addHeader("Access-Control-Allow-Origin", "*");
        	String data1String = request.getParameter("data1");
        	String data2String = request.getParameter("data2");
            int nLoja = Integer.valueOf(request.getParameter("loja"));
            SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
            response.setContentType("application/json");
           	
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            
        	// Both dates must be exactly ten characters, and the start may not be after the end;
        	// equal dates pass. The if body is empty, so the check works only by throwing in the
        	// else, which sends control to the catch.
        	if(data1String.length() == 10 && data2String.length() == 10
        	 && !sdf.parse(data1String).after(sdf.parse(data2String))) {
        		
 
        	}else{
        		System.err.println("Data inválida!");
            	throw new Exception();
        	}
            
            
            String auxA = request.getParameter("porcentagemA");
            String auxB = request.getParameter("porcentagemB");
            String auxC = request.getParameter("porcentagemC");
            
            // The 80/15/05 defaults apply only when all three fields are empty. If just one or two
            // are empty, Integer.valueOf("") throws and the request ends in the catch.
            if(auxA.isEmpty() && auxB.isEmpty() && auxC.isEmpty()) {
            	
            	auxA = "80";
            	auxB = "15";
            	auxC = "05";
            	
            }
            
            
        	int porcentagemA = Integer.valueOf(auxA);
        	int porcentagemB = Integer.valueOf(auxB);
        	int porcentagemC = Integer.valueOf(auxC);
            
            // Month and year are cut from fixed positions of dd/MM/yyyy: characters 3–4 hold MM
            // and 6–9 hold yyyy.
            int mesInicio = Integer.valueOf(data1String.substring(3, 5));
            int mesFim = Integer.valueOf(data2String.substring(3, 5));
            
            int anoInicio = Integer.valueOf(data1String.substring(6, 10));
            int anoFim = Integer.valueOf(data2String.substring(6, 10));
        	
            // The loop below treats the first entry of this list as the month holding the start
            // date and the last entry as the month holding the end date.
            List<MesAno> listaMeses = new ControlePeriodoRelatorioVendas().geraListaDeDatasParaRelatorio(mesInicio, anoInicio, mesFim, anoFim);
            
            int diaInicio = Integer.valueOf(data1String.substring(0, 2));
            int diaFim = Integer.valueOf(data2String.substring(0, 2));
            
            List<ZCupomItemAntigo> listaZcupom = new ArrayList<>();
            ZCupomItemAntigoDao daoZcupom = new ZCupomItemAntigoDao();
            Date dataInicio = null;
	    	Date dataFim = null;
            
	    	// Each month's query range depends on its position. In a run of several months, the
	    	// first goes from the start day to the 31st, the last goes from the 1st to the end
	    	// day, and any middle month goes from the 1st to the 31st. A single month goes from
	    	// the start day to the end day. For example, a start day of 20 and an end day of 10
	    	// across three months give 20–31, 01–31 and 01–10.
	    	for(int i = 0; i < listaMeses.size(); i++) {
            	
            	MesAno mesAno = listaMeses.get(i);
            	
            	if(i == 0 || i == listaMeses.size()-1) {
            		
            		if(i == 0 && i != listaMeses.size()-1) {
                		
                		//pegando a data de inicio até o final do mes
                		dataInicio = sdf.parse(diaInicio+"/"+mesAno.getMes()+"/"+mesAno.getAno());
                		dataFim = sdf.parse("31"+"/"+mesAno.getMes()+"/"+mesAno.getAno());
                		
                		listaZcupom.addAll(daoZcupom.buscarTotalVendidoCuponsNoMes(sessionObject,dataInicio,dataFim, nLoja));
                		
                	}else {
                		
                		if(i!=0 && i==listaMeses.size()-1) {
                    		
            				//pegando do inicio do mes até a data final
                    		dataInicio = sdf.parse("01"+"/"+mesAno.getMes()+"/"+mesAno.getAno());
                    		dataFim = sdf.parse(diaFim+"/"+mesAno.getMes()+"/"+mesAno.getAno());
                    		
                    		listaZcupom.addAll(daoZcupom.buscarTotalVendidoCuponsNoMes(sessionObject,dataInicio,dataFim, nLoja));
                 	
            			}else {
            				
            				if(i==0 && i==listaMeses.size()-1) {
            					
            					//pegando da data de inicio até a data final no mesmo mes
                        		dataInicio = sdf.parse(diaInicio+"/"+mesAno.getMes()+"/"+mesAno.getAno());
                        		dataFim = sdf.parse(diaFim+"/"+mesAno.getMes()+"/"+mesAno.getAno());
                        		
                        		listaZcupom.addAll(daoZcupom.buscarTotalVendidoCuponsNoMes(sessionObject,dataInicio,dataFim, nLoja));
            					
            				}
            				
            			}
                    		
                	}
            		
            		
            	}else {
            		//pegando lista completa do mes
            		
            		dataInicio = sdf.parse("01"+"/"+mesAno.getMes()+"/"+mesAno.getAno());
            		dataFim = sdf.parse("31"+"/"+mesAno.getMes()+"/"+mesAno.getAno());
            		
            		listaZcupom.addAll(daoZcupom.buscarTotalVendidoCuponsNoMes(sessionObject,dataInicio,dataFim, nLoja));
            		
            	}

            }
	    	
	    	
	    	// Rows are grouped by barcode, and each group is reduced pairwise into one row with
	    	// summed quantity, value and cost. A group from groupingBy is never empty, so get() on
	    	// the reduced Optional always has a value.
	    	listaZcupom = listaZcupom.stream()
	    			.collect(Collectors.groupingBy(z -> z.getCodigoBarra()))
	    			.entrySet().stream()
	    			.map(e -> e.getValue().stream()
	    					.reduce((f1,f2) -> retornoAgrupagemtoCupons(f1,f2)))
	    			.map(f -> f.get())
	    			.collect(Collectors.toList());
	    	
	    	// The alq filter runs after grouping, so each kept item carries the alq of the first
	    	// row in its group.
	    	listaZcupom = novaLista(listaZcupom);
        	
        	// Sorts by valorTotal, highest first; equal values keep their order because
        	// Collections.sort is stable. The running percentage below depends on this order.
        	Collections.sort(listaZcupom, new Comparator<ZCupomItemAntigo>() {
                @Override
                public int compare(ZCupomItemAntigo o1, ZCupomItemAntigo o2) {
                    
                	if(o1.getValorTotal() > o2.getValorTotal()) {
                		return -1;
                	}
                	
                	if(o1.getValorTotal() < o2.getValorTotal()) {
                		return 1;
                	}
                   
                    return 0;
                }
           });
        	
        	// Only the items kept by the filter are summed, so each share is a share of the kept
        	// items only.
        	double totalGeralVendido = calculaTotalGeralVendido(listaZcupom);
        	
        	double porcentagemItem = 0d;
        	double porcentagemAcumulada = 0d;
        	double qtdItensA = 0d,qtdItensB = 0d,qtdItensC = 0d,valorTotalA = 0d
        			,valorTotalB = 0d,valorTotalC = 0d,custoTotalA = 0d,custoTotalB = 0d,
        			 custoTotalC = 0d;
        			
        	JSONObject retorno = new JSONObject();
        	JSONArray listaJsonA = new JSONArray();
        	JSONArray listaJsonB = new JSONArray();
        	JSONArray listaJsonC = new JSONArray();
        	String classificacao = "";
        	
        	
        	DecimalFormat df2Casas = new DecimalFormat("0.00");
            // The connection is used only by the last-cost lookup further down.
            conMysql = (Connection) ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));
        	
    		
    		for(ZCupomItemAntigo zcupom : listaZcupom) {
            	
            	JSONObject obj = new JSONObject();
            	
            	obj.put("codigoBarra", zcupom.getCodigoBarra());
            	obj.put("descricao", zcupom.getDescricao());
            	// The value is formatted to two decimals and the comma is replaced with a dot, so
            	// Double.valueOf can parse it even under a locale that writes a decimal comma. For
            	// example, 2.5 becomes "2,50" and then 2.5.
            	obj.put("qtd", Double.valueOf(df2Casas.format(zcupom.getQtd()).replace(",", ".")));
            	obj.put("totalVendido", zcupom.getValorTotal());
            	obj.put("custoTotal", zcupom.getCusto());
            	obj.put("lucro", zcupom.getValorTotal()-zcupom.getCusto());
            	// If qtd is zero the average cost is reported as 0.
            	obj.put("custoMedio", zcupom.getQtd() != 0 ? zcupom.getCusto()/zcupom.getQtd() : 0d);
            	
            	if(zcupom.getCusto() > 0D) {
            		// This is (sale*100/cost)-100, as for the class margin. For example, with sale
            		// 150 and cost 100 the result is 50, and with sale 90 it is -10.
            		obj.put("margem", Double.valueOf(df2Casas.format(((zcupom.getValorTotal()*100)/zcupom.getCusto())-100).replace(",", ".")));
            	}else {            		
            		// An item whose cost is zero or negative gets a fixed margin of 100.
            		obj.put("margem", 100);
            	}
            	
            	// Each item's share is rounded to two decimals before it is added, so the running
            	// total adds rounded values. For example, sales of 80, 15 and 5 out of 100 give
            	// running totals of 80, 95 and 100, which fall in A, B and C under the defaults.
            	porcentagemItem = Double.valueOf(df2Casas.format((zcupom.getValorTotal()*100)/totalGeralVendido).replace(",", "."));
            	porcentagemAcumulada += porcentagemItem;
            	
            	obj.put("porcItem", porcentagemItem);
            	obj.put("porcAcumulada", Double.valueOf(df2Casas.format(porcentagemAcumulada).replace(",", ".")));
            	
            	// The cut-offs are compared with the running total that already includes this
            	// item, so the item that crosses a boundary falls into the next class.
            	classificacao  = verificaClassificacao(porcentagemAcumulada,porcentagemA,porcentagemB,porcentagemC);
            	
            	if(classificacao.equalsIgnoreCase("A")) {
            		qtdItensA++;
            		// Class totals are read back from obj, so they use the same unrounded
            		// totalVendido and custoTotal that went into the item JSON.
            		valorTotalA += obj.getDouble("totalVendido");
            		custoTotalA += obj.getDouble("custoTotal");
            		listaJsonA.put(obj);
            	}else {
            		
            		if(classificacao.equalsIgnoreCase("B")) {
            			
                		qtdItensB++;
                		valorTotalB += obj.getDouble("totalVendido");
                		custoTotalB += obj.getDouble("custoTotal");
                		listaJsonB.put(obj);
                		
                	}else if(classificacao.equalsIgnoreCase("C")) {

                		qtdItensC++;
                		valorTotalC += obj.getDouble("totalVendido");
                		custoTotalC += obj.getDouble("custoTotal");
                		listaJsonC.put(obj);
                		
                	}
            		
            	}

            }
    		
			// The item data now lives in the three JSON arrays, so the list is no longer needed.
			listaZcupom.clear();
    		
    		JSONObject a = new JSONObject();
    		a.put("classificacao", "A");
    		a.put("qtdItens", qtdItensA);
    		a.put("valorTotal", Double.valueOf(df2Casas.format(valorTotalA).replace(",", ".")));
    		a.put("custoTotal", custoTotalA);
    		
    		if(custoTotalA > 0d) {
    			// Uses the same formula as the item margin, applied to class totals. For example,
    			// sales of 300 against a cost of 200 give 50.
    			a.put("margemMedia", ((valorTotalA*100)/custoTotalA)-100);
    		}else {    			
    			a.put("margemMedia",100d);
    		}
    		
    		a.put("itens", listaJsonA);
    		// perc echoes the raw request string, such as "05" for the default C, not the parsed
    		// integer.
    		a.put("perc",auxA);
                
        	JSONObject b = new JSONObject();
    		b.put("classificacao", "B");
    		b.put("qtdItens", qtdItensB);
    		b.put("valorTotal", Double.valueOf(df2Casas.format(valorTotalB).replace(",", ".")));
    		b.put("custoTotal", custoTotalB);
    		if(custoTotalB > 0d) {
    			b.put("margemMedia", ((valorTotalB*100)/custoTotalB)-100);
    		}else {    			
    			b.put("margemMedia", 100d);
    		}
    		b.put("itens", listaJsonB);
    		b.put("perc", auxB);
        	
    		JSONObject c = new JSONObject();
    		c.put("classificacao", "C");
    		c.put("qtdItens", qtdItensC);
    		c.put("valorTotal", Double.valueOf(df2Casas.format(valorTotalC).replace(",", ".")));
    		c.put("custoTotal", custoTotalC);
    		
    		if(custoTotalC > 0d) {
    			c.put("margemMedia", ((valorTotalC*100)/custoTotalC)-100);
    		}else {    			
    			c.put("margemMedia", 100d);
    		}
    		
    		c.put("itens", listaJsonC);
    		c.put("perc", auxC);
    		
    		JSONArray classificacoes = new JSONArray();
    		classificacoes.put(a);
    		classificacoes.put(b);
    		classificacoes.put(c);
    		
    		CustoLojaDAO custoLojaDAO = new CustoLojaDAOJDBC(conMysql);
    		JSONObject classificacaoJson,itemJson;
    		CustoLoja custoLoja;
    		// The last-cost map is fetched once for the store, keyed by barcode, and then looked
    		// up for each item.
    		Map<String,CustoLoja> mapUltimosCustos = custoLojaDAO.mapeiaComCodigoBarrasPorLoja(nLoja);
    		
    		for(int k = 0; k < classificacoes.length(); k++) {
    			
    			classificacaoJson = classificacoes.getJSONObject(k);
    			
    			// The arrays hold the same obj instances built above, so these puts change the
    			// items inside classificacoes directly. An item missing from the map gets no
    			// ultimoCusto key.
    			for(int l = 0; l < classificacaoJson.getJSONArray("itens").length(); l++) {
    				itemJson = classificacaoJson.getJSONArray("itens").getJSONObject(l);
    				itemJson.put("classificacao",classificacaoJson.getString("classificacao"));
    				custoLoja = mapUltimosCustos.get(itemJson.getString("codigoBarra"));
    				if(custoLoja != null)
    					itemJson.put("ultimoCusto", custoLoja.getCusto());
    			}
    			
    		}
    		
        	retorno.put("loja",new LojaUtils().buscarLojaJson(nLoja,sessionObject));
        	retorno.put("classificacoes",classificacoes);
        	retorno.put("totalGeralVendido", Double.valueOf(df2Casas.format(totalGeralVendido).replace(",", ".")));
        	
        	System.out.println("Finalizando !");
            response.getWriter().write(retorno.toString());
            
            
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try {
				// Runs on every path, including a failure before the connection was opened.
				conMysql.close();
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
	}
    
    // mantém apenas os itens cuja alíquota tem ao menos 6 caracteres
    private List<ZCupomItemAntigo> novaLista(List<ZCupomItemAntigo> lista){
    	
    	List<ZCupomItemAntigo> novaLista = new ArrayList<>();
    	
    	for(ZCupomItemAntigo cupom: lista) {
    		if(validarAlq(cupom.getAlq())) {
    			novaLista.add(cupom);
    		}
    	}
    	
    	lista.clear();
    	
    	return novaLista;
    }
    
    /**
     * The alq is trimmed before it is measured, so "  ab  " counts as 2 and is rejected. A null
     * alq throws when trim() is called.
     */
    private boolean validarAlq(String alq) {
    	
    	if(alq.trim().length() < 6) {
    		return false;
    	}
    	
    	return true;
    }
    
    /**
     * A covers running totals up to and including porcentagemA, B covers totals strictly between
     * porcentagemA and porcentagemA+porcentagemB, and C covers totals from that sum upward.
     * porcentagemC takes no part in the comparisons. With 80/15, a total of 80 is A, 94.99 is B
     * and 95 is C. A NaN total fails all three tests and returns " ", so the item is placed in no
     * class.
     */
    private String verificaClassificacao(double porcentagemAcumulada, double porcentagemA, double porcentagemB, double porcentagemC) {
    	
    	if(porcentagemAcumulada <= porcentagemA)
    		return "A";
    	else if(porcentagemAcumulada > porcentagemA && porcentagemAcumulada < porcentagemA + porcentagemB)
    		return "B";
    	else if(porcentagemAcumulada >= porcentagemA + porcentagemB) 
    		return "C";
    	
    	return " ";
    }
    
    /**
     * Builds a new object instead of changing either argument. Barcode, description and alq come
     * from the first argument, while quantity, value and cost are summed. Any other field keeps
     * the default of a new ZCupomItemAntigo.
     */
    private ZCupomItemAntigo retornoAgrupagemtoCupons(ZCupomItemAntigo f1, ZCupomItemAntigo f2) {
    	
    	ZCupomItemAntigo cupomRetorno = new ZCupomItemAntigo();
    	
    	cupomRetorno.setCodigoBarra(f1.getCodigoBarra());
    	cupomRetorno.setDescricao(f1.getDescricao());
    	cupomRetorno.setQtd(f1.getQtd()+f2.getQtd());
    	cupomRetorno.setValorTotal(f1.getValorTotal() + f2.getValorTotal());
    	cupomRetorno.setCusto(f1.getCusto() + f2.getCusto());
    	cupomRetorno.setAlq(f1.getAlq());
    	
    	return cupomRetorno;
    }
    
    /**
     * A plain sum of valorTotal; an empty list gives 0.
     */
    private double calculaTotalGeralVendido(List<ZCupomItemAntigo> listaZcupom) {
    	
    	double totalGeralVendido = 0;
    	
    	for(ZCupomItemAntigo zcupom : listaZcupom) {
    		totalGeralVendido += zcupom.getValorTotal();
        }
    	
    	return totalGeralVendido;
    }


}
