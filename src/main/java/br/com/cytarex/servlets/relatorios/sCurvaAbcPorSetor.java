/*
 * Builds a JSON ABC-curve sales report for one store and date range, grouped by product sector.
 * service reads the session, store, dates and A/B/C percentages, then pulls sold items month by
 * month through the DAO. It merges them into one entry per barcode and tags each with a sector
 * from the item table. It then groups items into sector objects, ranks each sector's items by
 * revenue and places them in A, B or C buckets by cumulative share. The MySQL connection is opened
 * only after the sales are loaded, is shared by the helper queries, and is closed in the finally
 * block.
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
import com.mysql.jdbc.PreparedStatement;
import com.mysql.jdbc.ResultSet;

import java.io.IOException;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mapped under the restricted reports path; all state is local to each request, so the servlet
 * keeps no fields besides the serial id.
 */
@WebServlet("/restrict/relatorios/curvaabcsetorizada")
public class sCurvaAbcPorSetor extends HttpServlet{
	private static final long serialVersionUID = 7794989295814787343L;		
	
	/**
	 * Overrides service rather than doGet/doPost, so every HTTP method runs the same report.
	 */
	@SuppressWarnings("resource")
	protected void service(HttpServletRequest request, HttpServletResponse response)  throws ServletException, IOException {	
		Connection conMysql = null;
		try {
			// Lets a page served from any origin read this JSON response.
			response.addHeader("Access-Control-Allow-Origin", "*");		
			response.setContentType("application/json"); //---Informa no cabeçalho que a resposta é do tipo Application/JSon.
			
    		//---Pegando o cliente da sessão.
    		SessionObject sessionObject = (SessionObject)request.getSession().getAttribute("sessionObject");
    		// Without a session object the RuntimeException jumps to the catch below, so no JSON
    		// body is written.
    		if(sessionObject == null) {
    			System.err.println("Cliente = null!");
    			throw new RuntimeException();
    		}		
    		// "loja" must be an integer string; a missing or non-numeric value throws
    		// NumberFormatException and ends the request the same way.
    		int nLoja = Integer.valueOf(request.getParameter("loja")); 
    		
    		//---Verificando se a data 1 e 2 é válida; data 1 não pode ser depois de data 2.
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
    		String data1String = request.getParameter("data1");
    		String data2String = request.getParameter("data2");
    		
    		// Both dates must be in dd/MM/yyyy form; the checks below depend on that layout, and
    		// an unparsable date throws ParseException into the catch.
    		if(sdf.parse(request.getParameter("data1")).after(sdf.parse(request.getParameter("data2")))) {
    			System.err.println("Data 1 não pode ser depois de Data 2!");
    			throw new RuntimeException();
    		}
    		
    		//---Pega o mes e ano da data Inicio e data Fim para gerar a lista de meses/anos para verificar as vendas.
    		int mesInicio = Integer.valueOf(data1String.substring(3, 5));
    		int mesFim = Integer.valueOf(data2String.substring(3, 5));
    		int anoInicio = Integer.valueOf(data1String.substring(6, 10));
    		int anoFim = Integer.valueOf(data2String.substring(6, 10));		
    		// The month list drives the loop below, which treats its first and last entries
    		// differently from the rest.
    		List<MesAno> listaMeses = new ControlePeriodoRelatorioVendas().geraListaDeDatasParaRelatorio(mesInicio, anoInicio, mesFim, anoFim);
    		
    		//---Verifica se todas as porcentagens estão vazias; se estiverem, coloca valores default/ padrões.
			String auxA = request.getParameter("porcentagemA");
			String auxB = request.getParameter("porcentagemB");
			String auxC = request.getParameter("porcentagemC");
			
			// Defaults apply only when all three are empty; if just one is empty,
			// Integer.valueOf("") throws NumberFormatException, and a missing parameter causes a
			// NullPointerException on isEmpty.
			if(auxA.isEmpty() && auxB.isEmpty() && auxC.isEmpty()) {
				auxA = "80"; auxB = "15"; auxC = "05";
			}
    		
    		// The integer values feed verificaClassificacao, while the original strings
    		// (auxA..auxC, e.g. "05") are written as "perc" in each bucket.
    		int porcentagemA = Integer.valueOf(auxA);
    		int porcentagemB = Integer.valueOf(auxB);
    		int porcentagemC	= Integer.valueOf(auxC);		
    		
    		//---Dia inicial e final, usados no primeiro e no último mês do período.
    		int diaInicio = Integer.valueOf(data1String.substring(0, 2));
    		int diaFim = Integer.valueOf(data2String.substring(0, 2));
    		
    		//---Recebendo a lista de ZCupom de acordo com o intervalo de tempo e meses.
			List<ZCupomItemAntigo> listaZcupom = new ArrayList<ZCupomItemAntigo>();
			ZCupomItemAntigoDao daoZcupom = new ZCupomItemAntigoDao();
			Date dataInicio = null;
			Date	dataFim = null;
    		// Each month gets one DAO query: a middle month spans day 01 to 31, the first month
    		// starts at diaInicio, the last ends at diaFim, and a one-month range uses both. The
    		// results are appended, so one barcode can appear once per month.
    		for(int indice = 0; indice < listaMeses.size(); indice++) {
    			MesAno mesAno = listaMeses.get(indice);
    			
    			//---Mes intermediário: 01/mes/ano até 31/mes/ano.
    			if( indice != 0 && indice != (listaMeses.size() - 1) ) {
        			dataInicio = sdf.parse("01/" + mesAno.getMes() + "/" + mesAno.getAno() + "");
        			dataFim = sdf.parse("31/" + mesAno.getMes() + "/" + mesAno.getAno() + "");
    				listaZcupom.addAll(daoZcupom.buscarTotalVendidoCuponsNoMes(sessionObject, dataInicio, dataFim, nLoja));
    				
    			//---Primeiro mes e não é o ultimo?
    			} else if(indice == 0 && indice != (listaMeses.size() - 1)) {
        			dataInicio = sdf.parse(diaInicio + "/" + mesAno.getMes() + "/" + mesAno.getAno() + "");
        			dataFim = sdf.parse("31/" + mesAno.getMes() + "/" + mesAno.getAno() + "");					
    				listaZcupom.addAll(daoZcupom.buscarTotalVendidoCuponsNoMes(sessionObject, dataInicio, dataFim, nLoja));

    			} else if(indice != 0 && indice == (listaMeses.size() - 1)) {
        			dataInicio = sdf.parse("01/" + mesAno.getMes() + "/" + mesAno.getAno() + "");
        			dataFim = sdf.parse(diaFim + "/" + mesAno.getMes() + "/" + mesAno.getAno() + "");
    				listaZcupom.addAll(daoZcupom.buscarTotalVendidoCuponsNoMes(sessionObject, dataInicio, dataFim, nLoja));
    				
    			} else if(indice == 0 && indice == (listaMeses.size() - 1)) {
        			dataInicio = sdf.parse(diaInicio + "/" + mesAno.getMes() + "/" + mesAno.getAno() + "");
        			dataFim = sdf.parse(diaFim + "/" + mesAno.getMes() + "/" + mesAno.getAno() + "");
    				listaZcupom.addAll(daoZcupom.buscarTotalVendidoCuponsNoMes(sessionObject, dataInicio, dataFim, nLoja));
    			}				
    		}		
				
    		//---Aglutinando os cupons com o mesmo código de barras.
    		listaZcupom = listaZcupom.stream()
    				.collect(Collectors.groupingBy(z -> z.getCodigoBarra()))
    					.entrySet()
    						.stream()
    							.map(e -> e.getValue().stream()
    									.reduce((f1, f2) -> retornoAgrupagemtoCupons(f1, f2)))
    										.map(f -> f.get())
    											.collect(Collectors.toList());
    		
    		//---Pegando todos os setores atribuidos nos itens e copiando para os cupons.
    		conMysql = (Connection)ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));
    		
    		// listaZcupom now has one merged entry per barcode (grouped, then folded pairwise by
    		// retornoAgrupagemtoCupons), in map iteration order rather than sale order. This map
    		// links every barcode in the item table to its group code.
    		Map<String,Integer> classificacaoItens = buscarClassificacaoItens(conMysql);
    		for(ZCupomItemAntigo cupom : listaZcupom) {
    			// A barcode missing from the item table gets sector 0, so all such items share one
    			// sector object.
    			Integer codGrupoAuxiliar = classificacaoItens.get(cupom.getCodigoBarra());
    			if(codGrupoAuxiliar != null)
    				cupom.setCodSetor(codGrupoAuxiliar);
    			else
    				cupom.setCodSetor(0);
    		}
						
			//---Organizando os itens em setores; dividindo o total vendido por setor.
			DecimalFormat df2Casas = new DecimalFormat("0.00");
			// Holds one object per sector; each item is matched by a linear search over the
			// sectors built so far.
			JSONArray setoresJson = new JSONArray();
			//Adicionando os itens em seus setores, colocando quantidade de item, total vendido e totalGasto.
			for(ZCupomItemAntigo zcupom : listaZcupom) {
				// Stops the inner loop once the item's sector is found; if none matches, a new
				// sector is created below.
				boolean achouSetor = false;
				//---Verifica se o item pertence à um dos setores existentes.
				for(int contadorAux = 0; contadorAux < setoresJson.length() && !achouSetor; contadorAux++) {
					JSONObject setorJson = setoresJson.getJSONObject(contadorAux);
					if(zcupom.getCodSetor() == setorJson.getInt("codSetor")) {
						achouSetor = true;
						JSONObject itemJson = new JSONObject();
						itemJson.put("codigoBarra", zcupom.getCodigoBarra());
						itemJson.put("descricao", zcupom.getDescricao());
						// DecimalFormat uses the default locale, which may print a comma;
						// replacing it lets Double.valueOf parse the result, e.g. 1.5 becomes
						// "1,50" and then 1.5.
						itemJson.put("qtd", Double.valueOf( df2Casas.format(zcupom.getQtd()).replace(",", ".") ));
						itemJson.put("totalVendido", zcupom.getValorTotal());
						itemJson.put("custoTotal", zcupom.getCusto());
						itemJson.put("lucro", zcupom.getValorTotal() - zcupom.getCusto());
						// Average cost is 0 when the quantity is zero, which avoids dividing by
						// zero.
						itemJson.put("custoMedio", zcupom.getQtd() != 0 ? zcupom.getCusto() / zcupom.getQtd() : 0d);
						// Margin is markup over cost: sold 150 against cost 100 gives
						// 150*100/100-100 = 50.00. Zero or negative cost gives the integer 100.
						if(zcupom.getCusto() > 0)
							itemJson.put("margem", Double.valueOf(df2Casas.format(zcupom.getValorTotal() * 100 / zcupom.getCusto() - 100).replace(",", ".") ) );
						else
							itemJson.put("margem", 100);
						
						// Sector totals are running sums updated with each item added.
						setorJson.getJSONArray("itens").put(itemJson);
						setorJson.put("totalVendido", setorJson.getDouble("totalVendido") + zcupom.getValorTotal());
						setorJson.put("qtdItens", setorJson.getInt("qtdItens") + 1);
						setorJson.put("custoTotal", setorJson.getDouble("custoTotal") + zcupom.getCusto());
					}
				}
				
				// The first item of a new sector sets the sector totals directly instead of adding
				// to them.
				if(!achouSetor) {
					JSONObject setorJson = new JSONObject();
					setorJson.put("codSetor", zcupom.getCodSetor());
					// Runs one query per distinct sector to get its name.
					setorJson.put("nomeSetor", buscaNomeSetor(conMysql, zcupom.getCodSetor()));
					setorJson.put("itens", new JSONArray());
					
					JSONObject itemJson = new JSONObject();
					itemJson.put("codigoBarra", zcupom.getCodigoBarra());
					itemJson.put("descricao", zcupom.getDescricao());
					itemJson.put("qtd", Double.valueOf( df2Casas.format(zcupom.getQtd()).replace(",", ".") ));
					itemJson.put("totalVendido", zcupom.getValorTotal());
					itemJson.put("custoTotal", zcupom.getCusto());
					itemJson.put("lucro", zcupom.getValorTotal() - zcupom.getCusto());
					itemJson.put("custoMedio", zcupom.getQtd() != 0 ? zcupom.getCusto() / zcupom.getQtd() : 0d);
					if(zcupom.getCusto() > 0)
						itemJson.put("margem", Double.valueOf(df2Casas.format(zcupom.getValorTotal() * 100 / zcupom.getCusto() - 100).replace(",", ".") ) );
					else
						itemJson.put("margem", 100);
					
					setorJson.put("totalVendido", zcupom.getValorTotal());
					setorJson.put("custoTotal", zcupom.getCusto());
					setorJson.getJSONArray("itens").put(itemJson);
					setorJson.put("qtdItens", 1);
					//---Configurar as classificações(A, B, C).
					setorJson.put("classificacoes", new JSONArray());
					// The three buckets are added in A, B, C order and begin empty; the
					// classification pass below fills them.
					JSONObject classificacaoA = new JSONObject();
					classificacaoA.put("posicao", "A");
					classificacaoA.put("itens", new JSONArray());
					classificacaoA.put("totalVendido", 0d);
					classificacaoA.put("custoTotal", 0d);
					classificacaoA.put("qtdItens", 0);
					classificacaoA.put("perc", auxA);
					JSONObject classificacaoB = new JSONObject();
					classificacaoB.put("posicao", "B");
					classificacaoB.put("itens", new JSONArray());
					classificacaoB.put("totalVendido", 0d);
					classificacaoB.put("custoTotal", 0d);
					classificacaoB.put("qtdItens", 0);
					classificacaoB.put("perc", auxB);
					JSONObject classificacaoC = new JSONObject();
					classificacaoC.put("posicao", "C");
					classificacaoC.put("totalVendido", 0d);
					classificacaoC.put("custoTotal", 0d);
					classificacaoC.put("qtdItens", 0);
					classificacaoC.put("itens", new JSONArray());
					classificacaoC.put("perc", auxC);
					setorJson.getJSONArray("classificacoes").put(classificacaoA);
					setorJson.getJSONArray("classificacoes").put(classificacaoB);
					setorJson.getJSONArray("classificacoes").put(classificacaoC);
					
					setoresJson.put(setorJson);
				}
			}
			
			
			//---Verificando o total do valor vendido dos itens da classificação "A, B, C".
			JSONObject retorno = new JSONObject();
			// Grand totals across all sectors are summed after each sector is classified.
			double totalVendido = 0d;
			double custoTotal = 0d;
			int qtdItens = 0;
			
			//---Buscando custos mais recente dos itens.
			CustoLojaDAO custoLojaDAO = new CustoLojaDAOJDBC(conMysql);
			// Map keyed by barcode for this store; used only to add "ultimoCusto" to items that
			// have an entry.
			Map<String, CustoLoja> mapUltimosCustos = custoLojaDAO.mapeiaComCodigoBarrasPorLoja(nLoja);

			for(int i = 0; i < setoresJson.length(); i++) {
				JSONObject setorJson = setoresJson.getJSONObject(i);
				JSONObject classificacaoJson = null;
				String classificacao = "";
				double porcentagemAcumulada = 0;
				double porcentagemItem = 0;
				
				// Items must be in descending revenue order before the cumulative percentages are
				// computed, or the ABC split would be wrong.
				setorJson.put("itens", ordenarItens(setorJson.getJSONArray("itens")));
				
				//---Classificando os itens do setor pela porcentagem acumulada do total vendido.
				for(int cont = 0; cont < setorJson.getJSONArray("itens").length(); cont++) {
					JSONObject itemJson = setorJson.getJSONArray("itens").getJSONObject(cont);
					
					//---Calcular a porcentagem.					
					porcentagemItem = Double.valueOf(df2Casas.format((itemJson.getDouble("totalVendido") * 100) / setorJson.getDouble("totalVendido")).replace(",", "."));
					porcentagemAcumulada += porcentagemItem ;					
					itemJson.put("porcItem", porcentagemItem);				
					itemJson.put("porcAcumulada", Double.valueOf(df2Casas.format(porcentagemAcumulada).replace(",", ".")));
					
					// Bucket choice uses the cumulative share, so an item goes to A while the
					// running total stays within the A percentage.
					classificacao = verificaClassificacao(porcentagemAcumulada, porcentagemA, porcentagemB, porcentagemC);
					for(int i2 = 0; i2 < setorJson.getJSONArray("classificacoes").length(); i2++) {
						classificacaoJson = setorJson.getJSONArray("classificacoes").getJSONObject(i2);
						if(classificacaoJson.getString("posicao").equalsIgnoreCase(classificacao)) {
							// The bucket holds the same item object, so the ultimoCusto added
							// below also appears inside the bucket.
							classificacaoJson.getJSONArray("itens").put(itemJson);
							classificacaoJson.put("qtdItens", classificacaoJson.getInt("qtdItens") + 1);
							classificacaoJson.put("custoTotal", classificacaoJson.getDouble("custoTotal") + itemJson.getDouble("custoTotal"));
							classificacaoJson.put("totalVendido", classificacaoJson.getDouble("totalVendido") + itemJson.getDouble("totalVendido"));							
						}
					}
					//---Adicionando o ultimo custo do item.
					CustoLoja custoLoja = mapUltimosCustos.get(itemJson.getString("codigoBarra"));
					// Items with no entry in the cost map simply lack the "ultimoCusto" key.
					if(custoLoja != null)
						itemJson.put("ultimoCusto", custoLoja.getCusto());
				}
				// The flat list is removed after classification; items remain only inside their
				// A/B/C buckets.
				setorJson.remove("itens");
				
				totalVendido += setorJson.getDouble("totalVendido");
		    	custoTotal += setorJson.getDouble("custoTotal");
		    	qtdItens += setorJson.getInt("qtdItens");
			}
			
		    retorno.put("totalVendido", totalVendido);
			retorno.put("custoTotal", custoTotal);
			
			// Overall margin uses the same markup formula as the items, e.g. 1200 sold on 1000
			// cost gives 20; zero cost gives 100.
			if(custoTotal > 0) {
				retorno.put("margemMedia", (totalVendido * 100 / custoTotal) - 100) ;
			}else {
				retorno.put("margemMedia", 100d) ;
			}
		    
		    retorno.put("qtdItens", qtdItens);
			retorno.put("setores", setoresJson);
			// Adds the store's own data so the client can label the report.
			retorno.put("loja", new LojaUtils().buscarLojaJson(Integer.valueOf(nLoja), sessionObject));
			
			
			
			// The whole report is written at once as the last step, so an earlier failure leaves
			// the response without a body.
			response.getWriter().write(retorno.toString());
				
		} catch(Exception e) {
			// Every failure ends here: the stack trace is logged and the client receives no JSON.
			e.printStackTrace();

		} finally {
			try {
				// If the failure came before the connection was opened, conMysql is still null,
				// and the resulting exception is caught and logged below.
				conMysql.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento da conexão com banco de dados em br.com.bi.servlet.sCurvaAbcPorSetor (service). Mensagem : " + e.getMessage());
			}
		}
	}
	
	/**
	 * Verifica a classificacao 
	 * @param porcentagemAcumulada, Porcentagem acumulada do item.
	 * @param porcentagemA, Porcentagem da classificacao "A".
	 * @param porcentagemB, Porcentagem da classificacao "B".
	 * @param porcentagemC, Porcentagem da classificacao "C".
	 * @return String, contendo a classificacao(A, B, C).
	 */
	private String verificaClassificacao(double porcentagemAcumulada, double porcentagemA, double porcentagemB, double porcentagemC) {
		// A covers up to and including porcentagemA. B covers values strictly between porcentagemA
		// and porcentagemA + porcentagemB, and C starts at that sum. With 80/15: 80.00 gives A,
		// 80.01 gives B and 95.00 gives C. The blank result is returned only if no comparison
		// holds, as with NaN.
		if(porcentagemAcumulada <= porcentagemA) {
			return "A";
		} else if(porcentagemAcumulada > porcentagemA && porcentagemAcumulada < porcentagemA + porcentagemB) {
			return "B";
		} else if(porcentagemAcumulada >= porcentagemA + porcentagemB) {
			return "C";
		}
		return " ";
	}
	
	/**
	 * Ordena os itens de maneira decrescente(acessando o objeto "totalVendido").
	 * @param itensJson, JSONArray contendo os itens.
	 * @return JSONArray, os itens ordenados.
	 * @throws JSONException
	 */
	private JSONArray ordenarItens(JSONArray itensJson) throws JSONException {
		// The items are copied into a List because JSONArray cannot be sorted in place.
		List<JSONObject> listaItensJson = new ArrayList<JSONObject>();
		JSONObject itemJson = null;
		for(int i = 0; i < itensJson.length(); i++) {
			itemJson = itensJson.getJSONObject(i);
			listaItensJson.add(itemJson);
		}
		
		Collections.sort(listaItensJson, new Comparator<JSONObject>() {			
	        private final String KEY_NAME = "totalVendido";

			@Override
	        public int compare(JSONObject o1, JSONObject o2) {
	            try {
	            	// Comparing o2 to o1 puts the largest totalVendido first; Collections.sort is
	            	// stable, so equal totals keep their previous order.
	            	return Double.compare(o2.getDouble(KEY_NAME), o1.getDouble(KEY_NAME));
	            } catch (Exception e) {
	            	e.printStackTrace();
	            	// An item without a numeric totalVendido aborts the sort with an unchecked
	            	// exception, which reaches the catch in service.
	            	throw new RuntimeException();
	            }
	        }
	    });
		
		// Returns a new array in sorted order; the caller replaces the sector's "itens" with it.
		itensJson = new JSONArray();
		for(JSONObject itemJson2 : listaItensJson) {
			itensJson.put(itemJson2);
		}
		listaItensJson.clear();
		
		return itensJson;
	}
	
	/**
	 * Método para agrupar dois itens dos ZCupom com o mesmo CODIGOBARRA. Utilizado na StreamAPI.
	 * @param f1
	 * @param f2
	 * @return
	 */
	private ZCupomItemAntigo retornoAgrupagemtoCupons(ZCupomItemAntigo f1, ZCupomItemAntigo f2) {
		// Builds a new object rather than changing either input, keeping the barcode and
		// description from f1 and summing quantity, revenue and cost. codSetor is left unset and
		// is assigned later in service.
		ZCupomItemAntigo zCupomItem = new ZCupomItemAntigo();
	
		zCupomItem.setCodigoBarra(f1.getCodigoBarra());
		zCupomItem.setDescricao(f1.getDescricao());
		zCupomItem.setQtd(( f1.getQtd() + f2.getQtd() ));
		zCupomItem.setValorTotal(( f1.getValorTotal() + f2.getValorTotal() ));
		zCupomItem.setCusto(f1.getCusto() + f2.getCusto());
		
		return zCupomItem; 
	}
	
	/**
	 * Busca o nome do setor.
	 * @param conMysql Conexão com o banco de dados.
	 * @param codSetor Código do setor para consulta.
	 * @return Nome do setor.
	 * @throws Exception
	 */
	public String buscaNomeSetor(Connection conMysql, int codSetor) throws Exception {
		// Returned when no group row matches, which includes sector 0 unless a group with code 0
		// exists.
		String nomeSetor = "SETOR NÃO CADASTRADO";		
		String sqlMysql = "select Descricao from grupo where CodGrupo = ?;";
		PreparedStatement stmtMysql = (PreparedStatement) conMysql.prepareStatement(sqlMysql);
		stmtMysql.setInt(1, codSetor);
		ResultSet rsMysql = (ResultSet)stmtMysql.executeQuery();
		
		// If several rows match, the last one read wins.
		while(rsMysql.next()){
			nomeSetor = rsMysql.getString("Descricao");
		}
		
		rsMysql.close();
		stmtMysql.close();
		return nomeSetor;
	}
	
	/**
	 * Busca o setor de todos os itens.
	 * @param conMysql, conexão com o banco Mysql.
	 * @return Map<String, Integer>
	 * @throws SQLException
	 */
	private Map<String, Integer> buscarClassificacaoItens(Connection conMysql) throws SQLException {
		// Loads the whole item table in one query, so service can look up each sector without a
		// query per item.
		PreparedStatement stmt = (PreparedStatement)conMysql.prepareStatement("SELECT codigobarra, codgrupo from central.itens;");
		ResultSet rsMysql = (ResultSet) stmt.executeQuery();
		Map<String, Integer> classificacaoItens = new HashMap<String, Integer>();
		
		while(rsMysql.next()) {
			// For duplicate barcodes the last row wins; a NULL codgrupo is read as 0 by getInt,
			// the same as a barcode missing from the table.
			classificacaoItens.put(rsMysql.getString("codigoBarra"), rsMysql.getInt("codGrupo"));
		}
		
		rsMysql.close();
		stmt.close();
		
		return classificacaoItens;
	}
}
