/*
 * Builds a JSON sales report for one store over a date range, grouping the items sold into sectors
 * and subsectors with sales totals, costs, quantities and margin percentages. service checks the
 * dates and loads the item classification and the catalog costs once. It then runs one query per
 * month entry and passes each row to separarPorSetorSubSetor. That method merges the row into the
 * shared relatorio tree and creates any sector or subsector it has not seen yet, naming it through
 * buscaNomeSetor and buscaNomeSubSetor. After each month the tree is sorted again, and two final
 * passes add cost totals, then shares, margins and quantities, before the JSON is written out.
 */
package br.com.cytarex.servlets.relatorios;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.controle.ControlePeriodoRelatorioVendas;
import br.com.cytarex.modelo.MesAno;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.GeneralUtils;
import br.com.cytarex.utils.LojaUtils;
import br.com.cytarex.utils.SessionObject;

import com.mysql.jdbc.Connection;
import com.mysql.jdbc.PreparedStatement;
import com.mysql.jdbc.ResultSet;

import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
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

@WebServlet("/restrict/relatorios/vendassetores")
public class sVendasSetores extends HttpServlet {

	private static final long serialVersionUID = 6790096500306366174L;

	/**
	 * Every request method lands here. Any exception, from a bad parameter to a failed query, is
	 * caught at the end and only printed, and nothing is then written to the response body.
	 */
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		Connection conMysql = null;
		
		try {
			
			response.addHeader("Access-Control-Allow-Origin", "*");
			response.setContentType("application/json");

			String data1String = request.getParameter("data");
			String data2String = request.getParameter("data2");
			// A missing or non-numeric loja parameter throws NumberFormatException here, which
			// ends the request through the outer catch.
			int nLoja = Integer.valueOf(request.getParameter("loja"));
			
			SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
			
			// A request without a sessionObject ends in the outer catch. The session also supplies
			// the company whose "central" database configuration is opened below.
			if (sessionObject == null) {
				throw new Exception();
			}
			
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			
			// Both dates must be exactly ten characters, as in dd/MM/yyyy, and the start must not
			// come after the end; equal dates pass. The fixed length is what lets the substring
			// offsets below pick out day, month and year.
			if (data1String.length() != 10 || data2String.length() != 10 || sdf.parse(data1String).after(sdf.parse(data2String))) {
				System.err.println("Data inválida!");
				throw new Exception();
			}
			
			// For "15/03/yyyy", substring(3, 5) gives "03", which becomes 3, and substring(6, 10)
			// gives the year.
			int mesInicio = Integer.valueOf(data1String.substring(3, 5));
			int mesFim = Integer.valueOf(data2String.substring(3, 5));
			int anoInicio = Integer.valueOf(data1String.substring(6, 10));
			int anoFim = Integer.valueOf(data2String.substring(6, 10));

			ControlePeriodoRelatorioVendas controlePeriodo = new ControlePeriodoRelatorioVendas();

			List<MesAno> listaMeses = controlePeriodo.geraListaDeDatasParaRelatorio(mesInicio, anoInicio, mesFim, anoFim);

			conMysql = (Connection) ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));

			// The days only matter for the first and last month entries, because
			// geraSqlVendasItens uses whole months for the others.
			int diaInicio = Integer.valueOf(data1String.substring(0, 2));
			int diaFim = Integer.valueOf(data2String.substring(0, 2));

			PreparedStatement stmtMysql = null;
			ResultSet rsMysql = null;
			String sqlMysql = "";
			JSONObject itemJson = null;
			JSONObject relatorio = new JSONObject();
			// relatorio starts with an empty setores array because separarPorSetorSubSetor reads
			// and appends to it for every row.
			relatorio.put("setores", new JSONArray());
			
			//Buscando a classificação dos itens nos setores
			Map<String, Map.Entry<Integer, Integer>> classificacaoItens = buscarClassificacaoItens(conMysql);
			
			//Mapeia o custo cadastrado de cada item pelo código de barras
			HashMap<String, Double> mapCusto = GeneralUtils.mapeiaCustoEmItens(conMysql); 

			// relatorio is shared across the iterations, so sales of the same barcode in different
			// months merge into one item node instead of appearing twice.
			for (int indice = 0; indice < listaMeses.size(); indice++) {

				MesAno mesAno = listaMeses.get(indice);

				sqlMysql = geraSqlVendasItens(listaMeses.size(), diaInicio, diaFim, indice, mesAno);

				stmtMysql = (PreparedStatement) conMysql.prepareStatement(sqlMysql);

				// The three parameters fill the schema name of the query, not a condition: store 3
				// and month "04" give ln3mes04.zcupomitens. The month is bound one digit at a time
				// because binding 04 as a single int would lose the leading zero.
				stmtMysql.setInt(1, nLoja);
				stmtMysql.setInt(2, Integer.valueOf(mesAno.getMesDoisDigitos().substring(0, 1)));
				stmtMysql.setInt(3, Integer.valueOf(mesAno.getMesDoisDigitos().substring(1, 2)));

				rsMysql = (ResultSet) stmtMysql.executeQuery();

				while (rsMysql.next()) {
					// Cada item
					itemJson = new JSONObject();
					itemJson.put("codigoBarra", rsMysql.getString("codigo"));
					itemJson.put("descricao", rsMysql.getString("descricao"));
					itemJson.put("qtd", rsMysql.getDouble("qtd"));
					itemJson.put("valorTotal", rsMysql.getDouble("valorTotal"));
					
					//Pegando o custo do item através da nota
					if (rsMysql.getDouble("custoNota") > 0) {
						itemJson.put("custo", rsMysql.getDouble("custoNota"));
					}else {
						//Se não tiver nota associada, pegar o custo do cadastro da tabela itens
						Double custo = mapCusto.get(itemJson.getString("codigoBarra"));
						itemJson.put("custo", (custo != null)?custo * itemJson.getDouble("qtd") : 0.0);
					}
					
					Map.Entry<Integer, Integer> entryAuxiliar = classificacaoItens.get(itemJson.getString("codigoBarra"));
					
					// Barcodes missing from central.itens go to sector 0 and subsector 0, so every
					// row ends up in some sector.
					if (entryAuxiliar != null) {
						//achou nas categorias
						itemJson.put("codSetor", entryAuxiliar.getKey());
						itemJson.put("codSubSetor", entryAuxiliar.getValue());
					}else {
						itemJson.put("codSetor", 0);
						itemJson.put("codSubSetor", 0);
					}
					
					// This call must come after codSetor, codSubSetor and custo are set, since the
					// merge reads all of them.
					separarPorSetorSubSetor(itemJson, relatorio, conMysql);
				}
				
				//O JSON está montado, agora vamos ordená-lo
				//primeiro os setores
				relatorio.put("setores", ordernarSetores(relatorio.getJSONArray("setores")));
				
				for (int i = 0 ; i < relatorio.getJSONArray("setores").length() ; i++) {
					JSONObject setorJson = relatorio.getJSONArray("setores").getJSONObject(i);
					
					//depois os subSetores
					setorJson.put("subSetores", ordernarSubSetores(setorJson.getJSONArray("subSetores")));
					
					for (int k = 0 ; k < setorJson.getJSONArray("subSetores").length() ; k++) {
						JSONObject subSetorJson = setorJson.getJSONArray("subSetores").getJSONObject(k);
						//e por fim os itens
						subSetorJson.put("itens", ordenarItens(subSetorJson.getJSONArray("itens")));
					}
				}
				
				// Each iteration prepares its own statement, so both are closed here, once per
				// month.
				rsMysql.close();
				stmtMysql.close();
			}
			
			//percorrendo o JSON para inserir os totais e acha-los
			double qtdTotalGeral = 0;
			double qtdTotalSetor = 0;
			double qtdTotalSubSetor = 0;
			double totalGeral = 0;
			double custoTotalSetor = 0;
			double custoTotal = 0;
			double custoTotalSubSetor = 0;
			
			// In the first totals pass, the custo of each item adds into its subsector's
			// custoTotal, subsector costs add into the sector's, and sector costs add into the
			// report's. Sales totals already exist from separarPorSetorSubSetor, so only
			// totalGeral is summed here.
			for (int i = 0 ; i < relatorio.getJSONArray("setores").length() ; i++) {
				JSONObject setorJson = relatorio.getJSONArray("setores").getJSONObject(i);
				
				//total geral do relatorio
				totalGeral += setorJson.getDouble("total");
				// The running sums are reset for each sector, and for each subsector below, so
				// they do not carry over from the previous node.
				custoTotalSetor = 0;
				
				for (int k = 0 ; k < setorJson.getJSONArray("subSetores").length() ; k++) {
					JSONObject subSetorJson = setorJson.getJSONArray("subSetores").getJSONObject(k);
					custoTotalSubSetor = 0;
					
					for (int j = 0 ; j < subSetorJson.getJSONArray("itens").length() ; j++) {
						JSONObject itemJson2 = subSetorJson.getJSONArray("itens").getJSONObject(j);
						custoTotalSubSetor += itemJson2.getDouble("custo");
					}
					
					subSetorJson.put("custoTotal", custoTotalSubSetor);
					custoTotalSetor += custoTotalSubSetor;
				}

				custoTotal += custoTotalSetor;
				setorJson.put("custoTotal", custoTotalSetor);
			}
			
			//calculando as porcentagens
			for (int i = 0 ; i < relatorio.getJSONArray("setores").length() ; i++) {
				JSONObject setorJson = relatorio.getJSONArray("setores").getJSONObject(i);
				// Dividing doubles by zero gives Infinity or NaN instead of throwing. org.json
				// refuses to store non-finite numbers and throws JSONException, and that is what
				// sends control into these catch blocks, which store 0 or 100 instead.
				try {
					setorJson.put("participacao", (setorJson.getDouble("total")*100)/totalGeral);
				} catch (Exception e) {
					System.err.println("Erro no calculo da porcentagem em " + this.getClass() + ". Setando 0.");
					setorJson.put("participacao", 0);
				}
				
				try {
					// Margin is measured over cost, not over sales: a total of 150 with a
					// custoTotal of 100 gives (150 - 100) * 100 / 100 = 50.0. A zero cost falls to
					// the catch and stores 100.
					setorJson.put("porcentagemLucro", ((setorJson.getDouble("total") - setorJson.getDouble("custoTotal"))*100)/ setorJson.getDouble("custoTotal"));
				} catch (Exception e) {
					System.err.println("Erro no cálculo da percentagem de lucro!");
					setorJson.put("porcentagemLucro", 100);
				}
				
				
				qtdTotalSetor = 0;
				
				for (int k = 0 ; k < setorJson.getJSONArray("subSetores").length() ; k++) {
					JSONObject subSetorJson = setorJson.getJSONArray("subSetores").getJSONObject(k);
					try {
						// A subsector's participation is relative to its own sector's total, not
						// to totalGeral.
						subSetorJson.put("participacao", (subSetorJson.getDouble("total")*100)/setorJson.getDouble("total"));
					} catch (Exception e) {
						subSetorJson.put("participacao", 0);
					}
					try {
						subSetorJson.put("porcentagemLucro", ((subSetorJson.getDouble("total") - subSetorJson.getDouble("custoTotal"))*100)/ subSetorJson.getDouble("custoTotal"));
					} catch (Exception e) {
						System.err.println("Erro no cálculo da percentagem de lucro!");
						subSetorJson.put("porcentagemLucro", 100);
					}
					
					qtdTotalSubSetor = 0;
					
					for (int j = 0 ; j < subSetorJson.getJSONArray("itens").length() ; j++) {
						JSONObject itemJson2 = subSetorJson.getJSONArray("itens").getJSONObject(j);
						try {
							// This is the same margin formula at item level, built from valorTotal
							// and custo.
							itemJson2.put("porcentagemLucro", ((itemJson2.getDouble("valorTotal") - itemJson2.getDouble("custo")) * 100)/ itemJson2.getDouble("custo"));
						} catch (Exception e) {
							System.err.println("Erro no cálculo da porcentagem de lucro do item!");
							itemJson2.put("porcentagemLucro", 100);
						}
						// qtd is summed upward the same way as cost, giving qtdTotal at subsector,
						// sector and report level.
						qtdTotalSubSetor += itemJson2.getDouble("qtd");
					}
					
					subSetorJson.put("qtdTotal", qtdTotalSubSetor);
					qtdTotalSetor += qtdTotalSubSetor;
				}
				
				setorJson.put("qtdTotal", qtdTotalSetor);
				qtdTotalGeral += qtdTotalSetor;
			}
			
			relatorio.put("custoTotal", custoTotal);
			
			relatorio.put("totalGeral", totalGeral);
			
			relatorio.put("qtdTotalGeral", qtdTotalGeral);
			
			try {
				// This is the same margin formula for the whole report, and a zero custoTotal
				// stores 100.0.
				relatorio.put("porcentagemLucroGeral", ((totalGeral - custoTotal) * 100) / custoTotal);
			} catch (Exception e) {
				System.err.println("Erro no cálculo da porcentagem do lucro geral!");
				relatorio.put("porcentagemLucroGeral", 100.0);
			}
			
			
			relatorio.put("nLoja", nLoja);
			
			// The store details come from LojaUtils for the chosen number, and periodo repeats the
			// two input dates exactly as received.
			relatorio.put("loja", new LojaUtils().buscarLojaJson(nLoja, sessionObject));
			
			relatorio.put("periodo", new StringBuilder(data1String).append(" até ").append(data2String).toString());
			response.getWriter().write(relatorio.toString());
			return;

		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			// The connection is closed on every path. conMysql is still null if the failure came
			// before it was opened, and the exception that close raises then is caught here too.
			try {
				conMysql.close();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * Merges one sale row into the tree. It looks for the row's codSetor in setores and adds
	 * valorTotal to that sector's total. Inside that sector it looks for codSubSetor and adds to
	 * its total, then looks for the same barcode and adds qtd, valorTotal and custo. Any level
	 * that is not found is created with this row as its first item, and its name is read from the
	 * database. The lookups are linear, and the flags stop each loop at the first match.
	 */
	private void separarPorSetorSubSetor(JSONObject itemJson, JSONObject relatorio, Connection conMysql) throws Exception {
		
		boolean achouSetor = false;
		boolean achouSubSetor = false;
		int k = 0;
		boolean achouItem = false;
		int j = 0;
		
		for (int i = 0 ; i < relatorio.getJSONArray("setores").length() && !achouSetor ; i++) {
			JSONObject setorJson = relatorio.getJSONArray("setores").getJSONObject(i);

			if (itemJson.getInt("codSetor") == setorJson.getInt("codSetor")) {
				//achou o setor que o item pertence
				achouSetor = true;
				// The sector total grows before the subsector is looked up, so it includes the row
				// whether the subsector is found or created.
				setorJson.put("total", setorJson.getDouble("total") + itemJson.getDouble("valorTotal"));
				
				for (k = 0; k < setorJson.getJSONArray("subSetores").length() && !achouSubSetor ; k++) {
					JSONObject subSetorJson = setorJson.getJSONArray("subSetores").getJSONObject(k);
					
					if (itemJson.getInt("codSubSetor") == subSetorJson.getInt("codSubSetor")) {
						//achou o subSetor
						achouSubSetor = true;
						subSetorJson.put("total", subSetorJson.getDouble("total") + itemJson.getDouble("valorTotal"));
						
						for (j = 0 ; j < subSetorJson.getJSONArray("itens").length() && !achouItem ; j++) {
							JSONObject itemJaAdicionado = subSetorJson.getJSONArray("itens").getJSONObject(j);
							
							if (itemJson.getString("codigoBarra").equals(itemJaAdicionado.getString("codigoBarra"))) {
								achouItem = true;
								itemJaAdicionado.put("qtd", itemJaAdicionado.getDouble("qtd") + itemJson.getDouble("qtd"));
								itemJaAdicionado.put("valorTotal", itemJaAdicionado.getDouble("valorTotal") + itemJson.getDouble("valorTotal"));
								itemJaAdicionado.put("custo", itemJaAdicionado.getDouble("custo") + itemJson.getDouble("custo"));
							}
						}
						
						// The itemJson object itself is stored, so later rows with the same
						// barcode add into it.
						if (!achouItem) {
							//Item não existe, criamos ele no subSetor
							subSetorJson.getJSONArray("itens").put(itemJson);							
						}						
					}
				}
				
				if (!achouSubSetor) {
					//Criando o novo subSetor
					JSONObject subSetorJson = new JSONObject();
					subSetorJson.put("codSubSetor", itemJson.getInt("codSubSetor"));
					subSetorJson.put("codSetor", itemJson.getInt("codSetor"));
					// Each new subsector costs one extra query. buscaNomeSubSetor needs both codes
					// because subsector numbers are looked up within their sector.
					subSetorJson.put("nome", buscaNomeSubSetor(conMysql, setorJson.getInt("codSetor"), itemJson.getInt("codSubSetor")));
					subSetorJson.put("total", itemJson.getDouble("valorTotal"));
					subSetorJson.put("itens", new JSONArray());
					subSetorJson.getJSONArray("itens").put(itemJson);
					setorJson.getJSONArray("subSetores").put(subSetorJson);
				}
			}
		}
		
		// A new sector always starts with a single subsector holding this row, so at creation the
		// sector total, the subsector total and valorTotal are equal.
		if (!achouSetor) {
			//Setor não existe, criaremos o setor, o subSetor e colocaremos o item dentro dele
			
			JSONObject setorJson = new JSONObject()
				.put("codSetor", itemJson.getInt("codSetor"))
				.put("nome", this.buscaNomeSetor(conMysql, itemJson.getInt("codSetor")))
				.put("total", itemJson.getDouble("valorTotal"))
				.put("subSetores", new JSONArray());
			
			JSONObject subSetorJson = new JSONObject();
			subSetorJson.put("codSubSetor", itemJson.getInt("codSubSetor"));
			subSetorJson.put("codSetor", itemJson.getInt("codSetor"));
			subSetorJson.put("nome", buscaNomeSubSetor(conMysql, setorJson.getInt("codSetor"), itemJson.getInt("codSubSetor")));
			subSetorJson.put("total", itemJson.getDouble("valorTotal"));
			subSetorJson.put("itens", new JSONArray());
			subSetorJson.getJSONArray("itens").put(itemJson);
			setorJson.getJSONArray("subSetores").put(subSetorJson);
			
			relatorio.getJSONArray("setores").put(setorJson);
			
		}
		
	}

	/**
	 * Returns a new array holding the same item objects sorted by descricao in ascending String
	 * order. A missing descricao counts as "" and sorts first, and the comparison is
	 * case-sensitive, so uppercase letters come before lowercase.
	 */
	private JSONArray ordenarItens(JSONArray itensJson) throws JSONException {
		
		List<JSONObject> listaItensJson = new ArrayList<JSONObject>();
		JSONObject itemJson = null;
		for (int i = 0 ; i < itensJson.length() ; i++) {
			itemJson = itensJson.getJSONObject(i);
			listaItensJson.add(itemJson);
		}
		
		Collections.sort(listaItensJson, new Comparator<JSONObject>() {
		    private final String KEY_NAME = "descricao";

		    @Override
		    public int compare(JSONObject o1, JSONObject o2) {
		        String desc1 = null;
		        String desc2 = null;

		        try {
		        	desc1 = o1.optString("descricao", "");
		            desc2 = o2.optString("descricao", "");
		        } catch (Exception e) {
		            e.printStackTrace();
		        }

		        return desc1.compareTo(desc2);
		    }
		});
		
		itensJson = new JSONArray();
		
		for (JSONObject json : listaItensJson) {
			itensJson.put(json);
		}
		
		listaItensJson.clear();

		
		return itensJson;
	}

	/**
	 * Returns a new array of the subsectors in descending total order, so totals 10, 40 and 25
	 * come out as 40, 25, 10. The cast to Double holds because every total is put as a double.
	 */
	private JSONArray ordernarSubSetores(JSONArray subSetoresJsonaAux) throws JSONException {
		
		List<JSONObject> listsubSetoresJson = new ArrayList<JSONObject>();
		
		for (int i = 0; i < subSetoresJsonaAux.length() ; i++) {
			JSONObject subSetorJson = subSetoresJsonaAux.getJSONObject(i);
			listsubSetoresJson.add(subSetorJson);
		}
		
		Collections.sort(listsubSetoresJson, new Comparator<JSONObject>() {
		    private final String KEY_NAME = "total";

		    @Override
		    public int compare(JSONObject a, JSONObject b) {
		        Double valA = null;
		        Double valB = null;

		        try {
		            valA = (Double) a.get(KEY_NAME);
		            valB = (Double) b.get(KEY_NAME);
		        }
		        catch (JSONException e) {
		        	e.printStackTrace();
		        }

		        // ordem decrescente de total
		        return Double.compare(valB, valA);
		    }
		});
		
		subSetoresJsonaAux = new JSONArray();
		for (JSONObject json : listsubSetoresJson) {
			subSetoresJsonaAux.put(json);
		}
		listsubSetoresJson.clear();


		return subSetoresJsonaAux;
	}

	/**
	 * Ordena a lista de setores apurada pelo total
	 */
	private JSONArray ordernarSetores(JSONArray setoresJsonAux) throws JSONException {

		// This uses the same descending-total ordering as ordernarSubSetores, applied to the
		// sector list; the sector objects themselves are reused, not copied.
		List<JSONObject> listsetoresJson = new ArrayList<JSONObject>();
		
		for (int i = 0; i < setoresJsonAux.length() ; i++) {
			JSONObject setorJson = setoresJsonAux.getJSONObject(i);
			listsetoresJson.add(setorJson);
		}
		
		Collections.sort(listsetoresJson, new Comparator<JSONObject>() {
		    private final String KEY_NAME = "total";

		    @Override
		    public int compare(JSONObject a, JSONObject b) {
		        Double valA = null;
		        Double valB = null;

		        try {
		            valA = (Double) a.get(KEY_NAME);
		            valB = (Double) b.get(KEY_NAME);
		        }
		        catch (JSONException e) {
		        	e.printStackTrace();
		        }

		        // ordem decrescente de total
		        return Double.compare(valB, valA);
		    }
		});
		
		setoresJsonAux = new JSONArray();
		for (JSONObject json : listsetoresJson) {
			setoresJsonAux.put(json);
		}
		listsetoresJson.clear();


		return setoresJsonAux;
	}

	/**
	 * Returns the Descricao of the grupo row for codSetor, or "SETOR NÃO CADASTRADO" when there is
	 * none. If several rows match, the last one read wins. Unclassified items use code 0, so their
	 * sector is named by grupo row 0 when that row exists.
	 */
	public String buscaNomeSetor(Connection conMysql, int codSetor) throws Exception{
		
		String nomeSetor = "SETOR NÃO CADASTRADO";
		
		//verifica a descrição no cadastro, e sobescreve o nome caso exista cadastro para este setor
		String sqlMysql = "select Descricao from grupo where CodGrupo = ?;";
		
		PreparedStatement stmtMysql = (PreparedStatement) conMysql.prepareStatement(sqlMysql);
		
		stmtMysql.setInt(1, codSetor);

		ResultSet rsMysql = (ResultSet) stmtMysql.executeQuery();
		
		while (rsMysql.next()) {

			nomeSetor = rsMysql.getString("Descricao");
		}
		
		//Fecha o resultado e a consulta
		rsMysql.close();
		stmtMysql.close();

		return nomeSetor;
	}

	/**
	 * This is the same lookup in gruposub, keyed by both codes, and it falls back to "SUBSETOR NÃO
	 * CADASTRADO".
	 */
	public String buscaNomeSubSetor(Connection conMysql, int codSetor, int codSubSetor) throws SQLException {
		
		//Iniciando nome do subSetor
		String nomeSubSetor = "SUBSETOR NÃO CADASTRADO";
		
		//verifica a descrição no cadastro, e sobescreve o nome caso exista cadastro para este subSetor
		String sqlMysql = "select Descricao from gruposub where CodGrupo = ? and CodSubGrupo = ?;";
		
		PreparedStatement stmtMysql = (PreparedStatement) conMysql.prepareStatement(sqlMysql);
		
		stmtMysql.setInt(1, codSetor);
		stmtMysql.setInt(2, codSubSetor);

		ResultSet rsMysql = (ResultSet) stmtMysql.executeQuery();
		
		while (rsMysql.next()) {

			nomeSubSetor = rsMysql.getString("Descricao");
		}
		
		//Fecha o resultado e a consulta
		rsMysql.close();
		stmtMysql.close();
		
		return nomeSubSetor;
	}

	/**
	 * Chooses the date range from the entry's position in the list. If listaMeses holds March,
	 * April and May for the range 15/03 to 10/05, entry 0 covers days 15 to 31 of March, entry 1
	 * days 01 to 31 of April, and entry 2 days 01 to 10 of May. A one-entry list uses diaInicio to
	 * diaFim. Only the dates go in as text; store and month stay as placeholders.
	 */
	private String geraSqlVendasItens(int tamanhoLista, int diaInicio, int diaFim, int indice, MesAno mesAno) {
		// The casts strip the thousands separators and turn the decimal comma into a point, so the
		// text "1.234,56" becomes 1234.56. Only rows with indCancel = 'N' are counted.
		String sqlMysql = "SELECT codigo, descricao, cast(replace(replace(qtd,'.',''),',','.') as decimal(10,2)) as qtd, cast(replace(replace(valorTotal,'.',''),',','.') as decimal(10,2)) as valorTotal, custo as custoNota "
						+ "FROM ln?mes??.zcupomitens z "
						+ "where indCancel = 'N' "
						+ "and data between ";
		
		// The four branches cover every combination of first and last position, so exactly one of
		// them applies.
		if (indice != 0 && indice != tamanhoLista - 1) { // Se não for o primeiro e nem o último da lista
			sqlMysql += "'" + mesAno.getAno() + "-" + mesAno.getMesDoisDigitos() + "-01 ' and '" + mesAno.getAno() + "-" + mesAno.getMesDoisDigitos() + "-31';" ;

		} else if (indice == 0 && indice != tamanhoLista -1 ) { // Se for o primeiro e não for o último
			sqlMysql += "'" + mesAno.getAno() + "-" + mesAno.getMesDoisDigitos() + "-" + diaInicio+ "' and '" + mesAno.getAno() + "-" + mesAno.getMesDoisDigitos() + "-31';" ;

		} else if (indice != 0 && indice == tamanhoLista - 1) { // Se não for o primeiro e for o último
			sqlMysql += "'" + mesAno.getAno() + "-" + mesAno.getMesDoisDigitos() + "-01' and '" + mesAno.getAno() + "-" + mesAno.getMesDoisDigitos() + "-" + diaFim + "';" ;
		} else if (indice == 0 && indice == tamanhoLista - 1) { // Se for o primeiro e também o último
			sqlMysql += "'" + mesAno.getAno() + "-" + mesAno.getMesDoisDigitos() + "-" + diaInicio + "' and '" + mesAno.getAno() + "-" + mesAno.getMesDoisDigitos() + "-" + diaFim + "';" ;
		}
		
		return sqlMysql;
	}

	/**
	 * Maps each barcode in central.itens to its pair of codgrupo and codgruposub, and a repeated
	 * barcode keeps the last row read. JDBC matches column labels without regard to case, so
	 * codigoBarra finds codigobarra. A NULL group reads as 0 through getInt, the same code used
	 * for unclassified items.
	 */
	private Map<String, Map.Entry<Integer, Integer>> buscarClassificacaoItens(Connection conMysql) throws SQLException {
		
		PreparedStatement stmt = (PreparedStatement) conMysql.prepareStatement("SELECT codigobarra, codgrupo, codgruposub from central.itens;");
		
		ResultSet rsMysql = (ResultSet) stmt.executeQuery();
		
		Map<String, Map.Entry<Integer, Integer>> classificacaoItens = new HashMap<>();
		
		while (rsMysql.next()) {
			classificacaoItens.put(rsMysql.getString("codigoBarra"), new AbstractMap.SimpleEntry<Integer, Integer>(rsMysql.getInt("codGrupo"), rsMysql.getInt("codGrupoSub")));
		}
		
		//Fechando resultado e consulta
		rsMysql.close();
		stmt.close();
		
		return classificacaoItens;
	}

}
