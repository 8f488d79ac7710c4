/*
 * Builds a PIS/COFINS summary report as JSON for one store over a date range that must fall within
 * a single month. Purchase notes are read first and split into four parts, and four
 * ApuracaoPisCofinsCompraProdutos tasks, each with its own connection, process them in parallel.
 * The returned items are sorted by CFOP into entries or outputs and summed into five buckets by
 * PIS/COFINS code. Output items from buscarCupons and the outputs found among the purchases are
 * summed into a second set of buckets. Credit and debit use only the basic-rate bucket, and the
 * report returns debit minus credit for the base, PIS and COFINS.
 */
package br.com.cytarex.servlets.relatorios;

import br.com.cytarex.concorrencia.ApuracaoPisCofinsCompraProdutos;
import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.LojaUtils;
import br.com.cytarex.utils.SessionObject;

import com.mysql.jdbc.Connection;
import com.mysql.jdbc.PreparedStatement;
import com.mysql.jdbc.ResultSet;

import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overriding service rather than doGet or doPost means every HTTP method on this path runs the
 * same report.
 */
@WebServlet("/restrict/relatorios/apuracaopiscofinssintetico")
public class sApuracaoPisCofinsSintetico extends HttpServlet{
	
	private static final long serialVersionUID = 4412554612501246787L;
	
	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Declared outside the try so the finally block can close all four connections, whichever
		// step fails.
		Connection conMysql = null;
		Connection conMysql2 = null;
		Connection conMysql3 = null;
		Connection conMysql4 = null;
		PreparedStatement stmtMysql = null; 
		ResultSet rsMysql = null;
		JSONObject cupomJson = null;
		JSONArray saidasEmCompraProdutos = null;
		JSONObject compraProdutoJson = null;
		JSONObject entradaJson = null;
		JSONObject apuracaoCreditoJson = null;
		JSONObject saidaJson = null;
		JSONObject apuracaoDebitoJson = null;
		JSONObject retorno = null;
		try{
			// The header is added before the session check, so it is present even when the request
			// is rejected.
			response.addHeader("Access-Control-Allow-Origin", "*");
			SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
			// A missing session throws a bare Exception into the catch below, which only prints
			// it, so the caller gets an empty body.
			if(sessionObject==null){
				throw new Exception();
			}
			
			// A missing or malformed date or store number also throws here and ends in the same
			// catch.
			String data1String = request.getParameter("data1");
			String data2String = request.getParameter("data2");
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			Date data1 = sdf.parse(data1String);
			Date data2 = sdf.parse(data2String);
			int nLoja = Integer.valueOf(request.getParameter("nLoja"));
			
			Calendar cal1 = Calendar.getInstance();
			cal1.setTime(data1);
			Calendar cal2 = Calendar.getInstance();
			cal2.setTime(data2);
			
			// The single-month rule exists because buscarCupons picks its coupon table from
			// data1's month alone. The order of the two dates is not checked, and BETWEEN matches
			// nothing when data1 is later than data2.
			if((cal1.get(Calendar.MONTH)==cal2.get(Calendar.MONTH))&&(cal1.get(Calendar.YEAR)==cal2.get(Calendar.YEAR))){
				if(sessionObject!=null){
					
					// This first connection is used in sequence: for the purchase query, then by
					// worker 1, then by buscarCupons once every worker has returned.
					conMysql = (Connection) ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));
					// Only notes with statusProtocolo 1 and model 55 are fetched, for both COMPRA
					// and VENDA movements. Only their numbers are read here; the items are loaded
					// by the workers.
					String sqlMysql = "select nCompra, nNota from compras where datarecto between ? and ? and nloja = ? AND statusProtocolo = 1 AND ((movimentacao = 'COMPRA' && modelo = '55') OR (movimentacao = 'VENDA' && modelo = 55) );";
					stmtMysql = (PreparedStatement) conMysql.prepareStatement(sqlMysql);
					// sdf.parse yields midnight, and java.sql.Date keeps only the day, so both
					// ends of BETWEEN are whole days.
					stmtMysql.setDate(1, new java.sql.Date(data1.getTime()));
					stmtMysql.setDate(2, new java.sql.Date(data2.getTime()));
					stmtMysql.setInt(3, nLoja);
					rsMysql = (ResultSet) stmtMysql.executeQuery();
					
					//############################ EXECUTOR SERVICE INICIO ###############################################
					//Entradas
					JSONArray jsonArrayAuxiliar = new JSONArray();
					// The rows are copied into plain JSON so the result set and statement can be
					// closed before the rows are handed to the workers.
					while(rsMysql.next()){
							JSONObject compraJson = new JSONObject();
							compraJson.put("nCompra", rsMysql.getInt("nCompra"));
							compraJson.put("nNota", rsMysql.getString("nNota"));
							jsonArrayAuxiliar.put(compraJson);
					}
					rsMysql.close();
					stmtMysql.close();
					JSONArray comprasJsonParte1 = new JSONArray();
					JSONArray comprasJsonParte2 = new JSONArray();
					JSONArray comprasJsonParte3 = new JSONArray();
					JSONArray comprasJsonParte4 = new JSONArray();
					// The boundaries are a=(n/2)/2, b=n/2 and c=n-a. With n=10: a=2, b=5, c=8, so
					// the parts get indices 0-1, 2-4, 5-7 and 8-9. With n=3: a=0, b=1, c=3, so
					// part 1 is empty, part 2 gets index 0, part 3 gets indices 1-2 and part 4 is
					// empty. With n=0 no task gets any rows.
					for(int i = 0; i<jsonArrayAuxiliar.length(); i++){
						JSONObject compraJson = jsonArrayAuxiliar.getJSONObject(i);
						if(i<((jsonArrayAuxiliar.length()/2))/2){
							comprasJsonParte1.put(compraJson);
						}else if((i>=((jsonArrayAuxiliar.length()/2))/2)&&(i<(jsonArrayAuxiliar.length()/2))){
							comprasJsonParte2.put(compraJson);
						}else if((i>=(jsonArrayAuxiliar.length()/2))&&(i<(jsonArrayAuxiliar.length()-((jsonArrayAuxiliar.length()/2)/2)))){
							comprasJsonParte3.put(compraJson);
						}else{
							comprasJsonParte4.put(compraJson);
						}
					}
					System.out.println("Thread 1 vai processar : " + comprasJsonParte1.length()+ " registros de "+jsonArrayAuxiliar.length());
					System.out.println("Thread 2 vai processar : " + comprasJsonParte2.length()+ " registros de "+jsonArrayAuxiliar.length());
					System.out.println("Thread 3 vai processar : " + comprasJsonParte3.length()+ " registros de "+jsonArrayAuxiliar.length());
					System.out.println("Thread 4 vai processar : " + comprasJsonParte4.length()+ " registros de "+jsonArrayAuxiliar.length());
					// Each worker gets its own connection, so no two tasks run statements on the
					// same connection at the same time.
					conMysql2 = (Connection) ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));
					conMysql3 = (Connection) ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));
					conMysql4 = (Connection) ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));
					// The pool has exactly four threads, one per part, so all four tasks can run
					// at once.
					ExecutorService poolThreads = Executors.newFixedThreadPool(4);
					Callable<JSONArray> thread1 = new ApuracaoPisCofinsCompraProdutos(comprasJsonParte1, conMysql, 1, nLoja);
		            Callable<JSONArray> thread2 = new ApuracaoPisCofinsCompraProdutos(comprasJsonParte2, conMysql2, 2, nLoja);
		            Callable<JSONArray> thread3 = new ApuracaoPisCofinsCompraProdutos(comprasJsonParte3, conMysql3, 3, nLoja);
		            Callable<JSONArray> thread4 = new ApuracaoPisCofinsCompraProdutos(comprasJsonParte4, conMysql4, 4, nLoja);
		            // A HashSet does not keep submission order, so results are read in no fixed
		            // order. The sums are unaffected, but the order of items in
		            // saidasEmCompraProdutos can change from run to run.
		            Set<Future<JSONArray>> set = new HashSet<Future<JSONArray>>();
		            set.add(poolThreads.submit(thread1));
		            set.add(poolThreads.submit(thread2));
		            set.add(poolThreads.submit(thread3));
		            set.add(poolThreads.submit(thread4));
		            // shutdown only refuses new tasks; the four submitted tasks keep running, and
		            // future.get below waits for each one.
		            poolThreads.shutdown();
		            // cupomJson is reused here as the basic-rate entry bucket. All five buckets
		            // start at 0.00 and only grow by adding item totals.
		            cupomJson = new JSONObject();
					cupomJson.put("cod", "50");
					cupomJson.put("nome", "ALÍQ. BÁSICA");
					cupomJson.put("total", 0.00);
					JSONObject opTributavelAliqZeroJson = new JSONObject();
					opTributavelAliqZeroJson.put("cod", "73");
					opTributavelAliqZeroJson.put("nome", "OP. TRIBUTÁVEL ALÍQ. ZERO");
					opTributavelAliqZeroJson.put("total", 0.00);
					JSONObject opTributavelAliqMonofasica = new JSONObject();
					opTributavelAliqMonofasica.put("cod", "70");
					opTributavelAliqMonofasica.put("nome", "Op. TRIBUTÁVEL ALÍQ. MONOFÁSICA");
					opTributavelAliqMonofasica.put("total", 0.00);
					JSONObject opIsentaDaContribuicao = new JSONObject();
					opIsentaDaContribuicao.put("cod", "31");
					opIsentaDaContribuicao.put("nome", "OP. ISENTA DA CONTRIBUIÇÃO");
					opIsentaDaContribuicao.put("total", 0.00);
					JSONObject opTribDaSubstituicao = new JSONObject();
					opTribDaSubstituicao.put("cod", "74");
					opTribDaSubstituicao.put("nome", "OP. TRIB. DA SUBSTITUIÇÃO");
					opTribDaSubstituicao.put("total", 0.00);
		            saidasEmCompraProdutos = new JSONArray();
		            for(Future<JSONArray> future : set){
		            	// get blocks until that task finishes. If a task threw, an
		            	// ExecutionException reaches the outer catch and no report is written.
		            	// Parsing the toString output gives a copy of the task's array.
		            	jsonArrayAuxiliar = new JSONArray(future.get().toString());
		            	for(int i = 0;  i<jsonArrayAuxiliar.length(); i++){
		            		compraProdutoJson = jsonArrayAuxiliar.getJSONObject(i);
		            		// Items without a PIS/COFINS code are only logged by barcode and take
		            		// no part in any total.
		            		if(compraProdutoJson.has("codPisCofins")){
			            		// A CFOP starting with 1, 2 or 3 counts as an entry and is summed
			            		// now. One starting with 5, 6 or 7 is set aside for the output
			            		// loop. Any other first digit falls through both branches and is
			            		// dropped without a message.
			            		if((compraProdutoJson.getString("cfop").startsWith("1"))||(compraProdutoJson.getString("cfop").startsWith("2"))||(compraProdutoJson.getString("cfop").startsWith("3"))){
			            			// Each bucket accepts two codes: 50/01 basic, 73/06 zero rate,
			            			// 70/04 monophasic, 31/07 exempt, 74/09 substitution. The
			            			// output loop uses the same pairs, so an item lands in the
			            			// same bucket on either side.
			            			if((compraProdutoJson.getString("codPisCofins").equalsIgnoreCase("50"))||((compraProdutoJson.getString("codPisCofins").equalsIgnoreCase("01")))){
				            			cupomJson.put("total", cupomJson.getDouble("total")+compraProdutoJson.getDouble("total"));
				            		}else if((compraProdutoJson.getString("codPisCofins").equalsIgnoreCase("73"))||((compraProdutoJson.getString("codPisCofins").equalsIgnoreCase("06")))){
				            			opTributavelAliqZeroJson.put("total", opTributavelAliqZeroJson.getDouble("total")+compraProdutoJson.getDouble("total"));
				            		}else if((compraProdutoJson.getString("codPisCofins").equalsIgnoreCase("70"))||((compraProdutoJson.getString("codPisCofins").equalsIgnoreCase("04")))){
				            			opTributavelAliqMonofasica.put("total", opTributavelAliqMonofasica.getDouble("total")+compraProdutoJson.getDouble("total"));
				            		}else if((compraProdutoJson.getString("codPisCofins").equalsIgnoreCase("31"))||((compraProdutoJson.getString("codPisCofins").equalsIgnoreCase("07")))){
				            			opIsentaDaContribuicao.put("total", opIsentaDaContribuicao.getDouble("total")+compraProdutoJson.getDouble("total"));
				            		}else if((compraProdutoJson.getString("codPisCofins").equalsIgnoreCase("74"))||((compraProdutoJson.getString("codPisCofins").equalsIgnoreCase("09")))){
				            			opTribDaSubstituicao.put("total", opTribDaSubstituicao.getDouble("total")+compraProdutoJson.getDouble("total"));
				            		}else{
				            			// Codes outside the ten listed are logged and left out of
				            			// every bucket.
				            			System.err.println("codPisCofins "+compraProdutoJson.getString("codPisCofins")+ " não entrará no relatório!" );
				            		}
			            		}else if((compraProdutoJson.getString("cfop").startsWith("5"))||(compraProdutoJson.getString("cfop").startsWith("6"))||(compraProdutoJson.getString("cfop").startsWith("7"))){
			            			saidasEmCompraProdutos.put(compraProdutoJson);
			            		}
		            		}else{
		            			System.err.println("Item "+compraProdutoJson.getString("codigoBarra")+" não possui codPisCofinsSaida!");
		            		}
		            	}
		            }
		            // The entradas array always holds the five buckets in this fixed order, even
		            // when a total is zero.
		            entradaJson = new JSONObject();
		            entradaJson.put("entradas", new JSONArray());
		            entradaJson.getJSONArray("entradas").put(cupomJson);
		            entradaJson.getJSONArray("entradas").put(opTributavelAliqZeroJson);
		            entradaJson.getJSONArray("entradas").put(opTributavelAliqMonofasica);
		            entradaJson.getJSONArray("entradas").put(opIsentaDaContribuicao);
		            entradaJson.getJSONArray("entradas").put(opTribDaSubstituicao);
		            apuracaoCreditoJson = new JSONObject();
		            apuracaoCreditoJson.put("nome", "APURAÇÃO CRÉDITO");
		            // The credit base is only the basic-rate bucket; the other four are reported
		            // but do not add to it.
		            apuracaoCreditoJson.put("total", cupomJson.getDouble("total"));
		            entradaJson.put("apuracaoCredito", apuracaoCreditoJson);
		            JSONObject apuracaoPisEntradaJson = new JSONObject();
		            apuracaoPisEntradaJson.put("nome", "PIS");
		            // PIS is 1.65% of the base and COFINS 7.6%. For example, a base of 1000.00
		            // gives PIS 16.50 and COFINS 76.00.
		            apuracaoPisEntradaJson.put("total", apuracaoCreditoJson.getDouble("total")*0.0165);
		            entradaJson.put("pis", apuracaoPisEntradaJson);
		            JSONObject apuracaoCofinsEntradaJson = new JSONObject();
		            apuracaoCofinsEntradaJson.put("nome", "COFINS");
		            apuracaoCofinsEntradaJson.put("total", apuracaoCreditoJson.getDouble("total")*0.076);
		            entradaJson.put("cofins", apuracaoCofinsEntradaJson);
		            
					
		            //###################################### EXECUTORSERVICE FIM ##################################################
					
					//Saidas
					jsonArrayAuxiliar = buscarCupons(data1, data2, nLoja, conMysql);
					// New buckets with the output codes are created so the entry totals already
					// placed in entradaJson are not changed.
					cupomJson = new JSONObject();
					cupomJson.put("cod", "01");
					cupomJson.put("nome", "ALÍQ. BÁSICA");
					cupomJson.put("total", 0.00);
					opTributavelAliqZeroJson = new JSONObject();
					opTributavelAliqZeroJson.put("cod", "06");
					opTributavelAliqZeroJson.put("nome", "OP. TRIBUTÁVEL ALÍQ. ZERO");
					opTributavelAliqZeroJson.put("total", 0.00);
					opTributavelAliqMonofasica = new JSONObject();
					opTributavelAliqMonofasica.put("cod", "04");
					opTributavelAliqMonofasica.put("nome", "OP. TRIBUTÁVEL ALÍQ. MONOFÁSICA");
					opTributavelAliqMonofasica.put("total", 0.00);
					opIsentaDaContribuicao = new JSONObject();
					opIsentaDaContribuicao.put("cod", "07");
					opIsentaDaContribuicao.put("nome", "OP. ISENTA DA CONTRIBUÍÇÃO");
					opIsentaDaContribuicao.put("total", 0.00);
					opTribDaSubstituicao = new JSONObject();
					opTribDaSubstituicao.put("cod", "09");
					opTribDaSubstituicao.put("nome", "OP. TRIB. DA SUBSTITUIÇÃO");
					opTribDaSubstituicao.put("total", 0.00);
		            // The outputs found among purchases are appended to the coupon items, so a
		            // single loop sums both. These items were already filtered by CFOP, while
		            // coupon items carry no CFOP and are not checked.
		            for(int i = 0;  i<saidasEmCompraProdutos.length(); i++){
		            	jsonArrayAuxiliar.put(saidasEmCompraProdutos.getJSONObject(i));
		            }
		            for(int i = 0;  i<jsonArrayAuxiliar.length(); i++){
		            	saidaJson = jsonArrayAuxiliar.getJSONObject(i);
		            	if(saidaJson.has("codPisCofins")){
		            		if((saidaJson.getString("codPisCofins").equalsIgnoreCase("50"))||((saidaJson.getString("codPisCofins").equalsIgnoreCase("01")))){
		            			cupomJson.put("total", cupomJson.getDouble("total")+saidaJson.getDouble("total"));
		            		}else if((saidaJson.getString("codPisCofins").equalsIgnoreCase("73"))||((saidaJson.getString("codPisCofins").equalsIgnoreCase("06")))){
		            			opTributavelAliqZeroJson.put("total", opTributavelAliqZeroJson.getDouble("total")+saidaJson.getDouble("total"));
		            		}else if((saidaJson.getString("codPisCofins").equalsIgnoreCase("70"))||((saidaJson.getString("codPisCofins").equalsIgnoreCase("04")))){
		            			opTributavelAliqMonofasica.put("total", opTributavelAliqMonofasica.getDouble("total")+saidaJson.getDouble("total"));
		            		}else if((saidaJson.getString("codPisCofins").equalsIgnoreCase("31"))||((saidaJson.getString("codPisCofins").equalsIgnoreCase("07")))){
		            			opIsentaDaContribuicao.put("total", opIsentaDaContribuicao.getDouble("total")+saidaJson.getDouble("total"));
		            		}else if((saidaJson.getString("codPisCofins").equalsIgnoreCase("74"))||((saidaJson.getString("codPisCofins").equalsIgnoreCase("09")))){
		            			opTribDaSubstituicao.put("total", opTribDaSubstituicao.getDouble("total")+saidaJson.getDouble("total"));
		            		}else{
		            			System.err.println("codPisCofins "+saidaJson.getString("codPisCofins")+ " não entrará no relatório!" );
		            		}
		            	}else{
		            		System.err.println("Item "+saidaJson.getString("codigoBarra")+" não possui codPisCofinsSaida!");
		            	}
		            }
		            // saidaJson changes from the current item to the output section; the loop
		            // above no longer needs the item.
		            saidaJson = new JSONObject();
		            saidaJson.put("saidas", new JSONArray());
		            saidaJson.getJSONArray("saidas").put(cupomJson);
		            saidaJson.getJSONArray("saidas").put(opTributavelAliqZeroJson);
		            saidaJson.getJSONArray("saidas").put(opTributavelAliqMonofasica);
		            saidaJson.getJSONArray("saidas").put(opIsentaDaContribuicao);
		            saidaJson.getJSONArray("saidas").put(opTribDaSubstituicao);
		            apuracaoDebitoJson = new JSONObject();
		            apuracaoDebitoJson.put("nome", "APURAÇÃO DÉBITO");
		            // As on the entry side, the debit base is only the basic-rate bucket.
		            apuracaoDebitoJson.put("total", cupomJson.getDouble("total"));
		            saidaJson.put("apuracaoDebito", apuracaoDebitoJson);
		            JSONObject apuracaoPisSaidaJson = new JSONObject();
		            apuracaoPisSaidaJson.put("nome", "PIS");
		            apuracaoPisSaidaJson.put("total", apuracaoDebitoJson.getDouble("total")*0.0165);
		            saidaJson.put("pis", apuracaoPisSaidaJson);
		            JSONObject apuracaoCofinsSaidaJson = new JSONObject();
		            apuracaoCofinsSaidaJson.put("nome", "COFINS");
		            apuracaoCofinsSaidaJson.put("total", apuracaoDebitoJson.getDouble("total")*0.076);
		            saidaJson.put("cofins", apuracaoCofinsSaidaJson);
		            
		            JSONObject apuracaoTotal = new JSONObject();
		            apuracaoTotal.put("nome", "APURAÇÃO");
		            // Each net figure is debit minus credit. With debit 5000.00 and credit
		            // 3000.00, the base is 2000.00, PIS is 82.50-49.50=33.00 and COFINS is
		            // 380.00-228.00=152.00. A negative value means credit exceeded debit.
		            apuracaoTotal.put("total", saidaJson.getJSONObject("apuracaoDebito").getDouble("total")-entradaJson.getJSONObject("apuracaoCredito").getDouble("total"));
		            JSONObject apuracaoPis = new JSONObject();
		            apuracaoPis.put("nome", "PIS");
		            apuracaoPis.put("total", saidaJson.getJSONObject("pis").getDouble("total") - entradaJson.getJSONObject("pis").getDouble("total"));
		            JSONObject apuracaoCofins = new JSONObject();
		            apuracaoCofins.put("nome", "COFINS");
		            apuracaoCofins.put("total", saidaJson.getJSONObject("cofins").getDouble("total") - entradaJson.getJSONObject("cofins").getDouble("total"));
		            
		            // The JSON content type is set only on this success path; failures return an
		            // empty response without it.
		            response.setContentType("application/json");
		            retorno = new JSONObject();
		            retorno.put("periodo", data1String + " ATÉ " + data2String);
		            // The store block comes from LojaUtils and the client name from the session's
		            // company.
		            retorno.put("loja", new LojaUtils().buscarLojaJson(nLoja, sessionObject));
		            retorno.put("cliente", sessionObject.getEmpresa().getRazaoSocial());
		            retorno.put("entrada", entradaJson);
		            retorno.put("saida", saidaJson);
		            retorno.put("apuracaoTotal", apuracaoTotal);
		            retorno.put("apuracaoPis", apuracaoPis);
		            retorno.put("apuracaoCofins", apuracaoCofins);
		            response.getWriter().write(retorno.toString());
				}
			}else{
				// A range that crosses a month or year boundary is logged and ends in the catch,
				// so nothing is written to the response.
				System.out.println("Datas Inválidas!");
				throw new Exception();
			}
		}catch(Exception e){
			// Every failure in the report, including failed workers and invalid input, is only
			// printed here; this code sets no error status.
			e.printStackTrace();
		}finally{
			// Each close has its own try so one failure does not skip the rest. A connection never
			// opened is still null, so its close also lands in the catch and prints the message.
			try {conMysql.close();} catch (Exception e) {System.err.println("Erro no fechamento da conexão com banco de dados em " + this.getClass());}
			try {conMysql2.close();} catch (Exception e) {System.err.println("Erro no fechamento da conexão com banco de dados em " + this.getClass());}
			try {conMysql3.close();} catch (Exception e) {System.err.println("Erro no fechamento da conexão com banco de dados em " + this.getClass());}
			try {conMysql4.close();} catch (Exception e) {System.err.println("Erro no fechamento da conexão com banco de dados em " + this.getClass());}
		}	
	}
	
	/**
	 * Returns the non-cancelled coupon items between the two dates for the store, each with
	 * barcode, total and output PIS/COFINS code, under the same keys the output loop reads.
	 */
	private JSONArray buscarCupons(Date data1, Date data2, int nLoja, Connection conMysql) throws SQLException, JSONException {
		JSONArray cuponsJson = new JSONArray(); 
		// "MM" always gives two digits, such as "07" for July, which the digit split below depends
		// on.
		SimpleDateFormat sdf = new SimpleDateFormat("MM");
		PreparedStatement stmtMysql = null;
		ResultSet rsMysql = null;
		
		// The first three placeholders sit inside the schema name rather than in a value position;
		// the prepared statement writes the numbers into the SQL text, so store 3 in July gives
		// ln3mes07.zcupomitens. valorTotal is stored as text with '.' for thousands and ',' for
		// decimals, so "1.234,56" becomes 1234.56. LIKE with no wildcards in the value works as an
		// equality join.
		String sqlMysql = "select z.codigo as codigoBarra, cast(replace(replace(z.valorTotal,'.',''),',','.') as decimal(10,2)) as valorTotal, i.codPisCofinsSaida as codPisCofinsSaida from ln?mes??.zcupomitens z, itens i where z.codigo like i.codigobarra and z.indCancel like 'N' and z.data between ? and ?;";
		stmtMysql = (PreparedStatement) conMysql.prepareStatement(sqlMysql);
		stmtMysql.setInt(1, nLoja);							 //inserindo a loja na query
		// The month goes in as two separate digits because setInt("07") would give 7 and lose the
		// leading zero the table name needs.
		stmtMysql.setInt(2, Integer.valueOf(sdf.format(data1).substring(0, 1)));	 //inserindo o primeiro dígito do mês na query
		stmtMysql.setInt(3, Integer.valueOf(sdf.format(data1).substring(1, 2)));	// inserindo o segundo dígito do mês na query
		//datas na pesquisa			
		stmtMysql.setDate(4, new java.sql.Date(data1.getTime()));
		stmtMysql.setDate(5, new java.sql.Date(data2.getTime()));
		rsMysql = (ResultSet) stmtMysql.executeQuery();
		while(rsMysql.next()){
			JSONObject cupomJson = new JSONObject();
			cupomJson.put("codigoBarra", rsMysql.getString("codigoBarra"));
			cupomJson.put("total", rsMysql.getDouble("valorTotal"));
			// org.json's put drops a null value, so an item with no code has no codPisCofins key
			// and the caller logs it as missing.
			cupomJson.put("codPisCofins", rsMysql.getString("codPisCofinsSaida"));
			cuponsJson.put(cupomJson);
		}
		// The result set and statement are closed here, but the connection is left open for the
		// caller to close.
		rsMysql.close();
		stmtMysql.close();
		
		return cuponsJson;
	}

}
