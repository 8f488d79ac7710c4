/*
 * Builds a PIS/COFINS report as JSON for one store over one calendar month. It reads the month's
 * model 55 notes for COMPRA or VENDA, splits them across four ApuracaoPisCofinsCompraProdutos
 * workers with one database connection each, and sorts the product lines they return into five
 * tax-code buckets for entries and five for exits. Exit lines also come from the store's coupon
 * items through buscarCupons, and agrupaItens merges each bucket's lines per barcode. The
 * basic-rate totals give the credit, the debit and the PIS and COFINS amounts. Any failure is
 * printed and answered with status 500, and all four connections are closed at the end.
 */
package br.com.cytarex.servlets.relatorios;

import br.com.cytarex.concorrencia.ApuracaoPisCofinsCompraProdutos;
import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.modelo.CompraProdutosAntigo;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.LojaUtils;
import br.com.cytarex.utils.SessionObject;

import com.mysql.jdbc.Connection;
import com.mysql.jdbc.PreparedStatement;
import com.mysql.jdbc.ResultSet;

import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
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
 * Overriding service means every HTTP method on this path runs the same report.
 */
@WebServlet("/restrict/relatorios/apuracaopiscofinsanalitico")
public class sApuracaoPisCofinsAnalitico extends HttpServlet {
	private static final long serialVersionUID = 4412554612501246787L;

	/**
	 * Expects the parameters loja (store number) and data1 and data2 in dd/MM/yyyy, plus a session
	 * attribute sessionObject whose empresa selects the central database used by all four
	 * connections.
	 */
	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Declared outside the try so the finally block can close whichever ones were opened.
		Connection conMysql = null;
		Connection conMysql2 = null;
		Connection conMysql3 = null;
		Connection conMysql4 = null;

    	try {
			// The CORS header is added before any step that can fail, so error responses carry it
			// as well.
			response.addHeader("Access-Control-Allow-Origin", "*");
			
			SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
			
			// Without a session object there is no company to pick the database, so the request
			// ends in the catch below with status 500.
			if (sessionObject == null) {
				System.err.println("Cliente não encontrado!");

				throw new Exception();
			}

			// A missing or non-numeric loja makes Integer.valueOf throw, and an unparsable date
			// makes parse throw; both end with status 500.
			int nLoja = Integer.valueOf(request.getParameter("loja"));
			SimpleDateFormat sdf =  new SimpleDateFormat("dd/MM/yyyy");
			Date data1 = sdf.parse(request.getParameter("data1"));
			Date data2 = sdf.parse(request.getParameter("data2"));
			
			Calendar cal1 = Calendar.getInstance();
			cal1.setTime(data1);
			Calendar cal2 = Calendar.getInstance();
			cal2.setTime(data2);
			
			// Both dates must fall in the same month of the same year because buscarCupons picks
			// its monthly table from data1 alone: 01/03 to 31/03 passes, 31/03 to 01/04 is
			// rejected with status 500.
			if (cal1.get(Calendar.MONTH) != cal2.get(Calendar.MONTH) || cal1.get(Calendar.YEAR) != cal2.get(Calendar.YEAR)) {
				System.err.println("As datas devem ser dentro de um mesmo mês!");

				throw new Exception();
			}
			
			// This connection serves the note query and is then handed to worker 1.
			conMysql = (Connection) ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));
			
			String sqlMysql = "select nCompra, nNota from compras where datarecto between ? and ? and nloja = ? AND ((movimentacao = 'COMPRA' && modelo = '55') OR (movimentacao = 'VENDA' && modelo = 55) );";
			PreparedStatement stmtMysql = (PreparedStatement) conMysql.prepareStatement(sqlMysql);
			// The between condition includes both ends, so notes dated on data1 and on data2 are
			// counted.
			stmtMysql.setDate(1, new java.sql.Date(data1.getTime()));
			stmtMysql.setDate(2, new java.sql.Date(data2.getTime()));
			stmtMysql.setInt(3, nLoja);
			ResultSet rsMysql = (ResultSet) stmtMysql.executeQuery();
			JSONArray jsonArrayAuxiliar = new JSONArray();
			
			// Only the note number and invoice number are collected here; the workers look up the
			// product lines of each note.
			while (rsMysql.next()) {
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

    		// Split the purchases into four roughly equal parts, one per worker thread
    		for(int i = 0; i < jsonArrayAuxiliar.length(); i++) {
				JSONObject compraJson = jsonArrayAuxiliar.getJSONObject(i);
				
				// The bounds are n/4, n/2 and n - n/4 with integer division. For n = 10 they are
				// 2, 5 and 8, so the parts get 2, 3, 3 and 2 notes; for n = 3 they are 0, 1 and 3,
				// so the parts get 0, 1, 2 and 0; for n = 0 every part stays empty and all four
				// workers still run.
				if (i < jsonArrayAuxiliar.length() / 2 / 2) {
					comprasJsonParte1.put(compraJson);
				} else
				if ((i >= jsonArrayAuxiliar.length() / 2 / 2) && (i < (jsonArrayAuxiliar.length() / 2))) {
					comprasJsonParte2.put(compraJson);
				} else
				if ((i >= jsonArrayAuxiliar.length() / 2) && (i < (jsonArrayAuxiliar.length() - (jsonArrayAuxiliar.length() / 2 / 2)))) {
					comprasJsonParte3.put(compraJson);
				} else {
					comprasJsonParte4.put(compraJson);
				}
    		}

    		System.out.println("Thread 1 vai processar : " + comprasJsonParte1.length() + " registros de " + jsonArrayAuxiliar.length());
    		System.out.println("Thread 2 vai processar : " + comprasJsonParte2.length() + " registros de " + jsonArrayAuxiliar.length());
    		System.out.println("Thread 3 vai processar : " + comprasJsonParte3.length() + " registros de " + jsonArrayAuxiliar.length());
    		System.out.println("Thread 4 vai processar : " + comprasJsonParte4.length() + " registros de " + jsonArrayAuxiliar.length());
    		
    		// Each worker gets its own connection so no two threads share one; conMysql can go to
    		// worker 1 because its statement and result set are already closed.
    		conMysql2 = (Connection) ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));
    		conMysql3 = (Connection) ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));
    		conMysql4 = (Connection) ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));
    		
    		// Four threads for four tasks, so all parts run at the same time.
    		ExecutorService poolThreads = Executors.newFixedThreadPool(4);

			Callable<JSONArray> thread1 = new ApuracaoPisCofinsCompraProdutos(comprasJsonParte1, conMysql, 1, nLoja);
			Callable<JSONArray> thread2 = new ApuracaoPisCofinsCompraProdutos(comprasJsonParte2, conMysql2, 2, nLoja);
			Callable<JSONArray> thread3 = new ApuracaoPisCofinsCompraProdutos(comprasJsonParte3, conMysql3, 3, nLoja);
			Callable<JSONArray> thread4 = new ApuracaoPisCofinsCompraProdutos(comprasJsonParte4, conMysql4, 4, nLoja);

			// A HashSet has no fixed iteration order, so the futures are read in any order; item
			// order only matters until agrupaItens sorts each bucket by total.
			Set<Future<JSONArray>> set = new HashSet<Future<JSONArray>>();
			
			set.add(poolThreads.submit(thread1));
			set.add(poolThreads.submit(thread2));
			set.add(poolThreads.submit(thread3));
			set.add(poolThreads.submit(thread4));
			
			// shutdown lets the four submitted tasks finish but accepts no new ones, so the pool's
			// threads end once the tasks are done.
			poolThreads.shutdown();
			
			// Each bucket starts at total 0.0 so getDouble can add to it; cod is the code shown
			// for the bucket, while the matching below also accepts a second code for each bucket.
			JSONObject aliqBasicaJson = new JSONObject();
			aliqBasicaJson.put("tipo", "Entradas");
			aliqBasicaJson.put("cod", "50");
			aliqBasicaJson.put("nome", "ALÍQ. BÁSICA");
			aliqBasicaJson.put("total", (double) 0);
			aliqBasicaJson.put("itens", new JSONArray());
			
			JSONObject opTributavelAliqZeroJson = new JSONObject();
			opTributavelAliqZeroJson.put("tipo", "Entradas");
			opTributavelAliqZeroJson.put("cod", "73");
			opTributavelAliqZeroJson.put("nome", "OP. TRIBUTÁVEL ALÍQ. ZERO");
			opTributavelAliqZeroJson.put("total", (double) 0);
			opTributavelAliqZeroJson.put("itens", new JSONArray());
			
			JSONObject opTributavelAliqMonofasica = new JSONObject();
			opTributavelAliqMonofasica.put("tipo", "Entradas");
			opTributavelAliqMonofasica.put("cod", "70");
			opTributavelAliqMonofasica.put("nome", "OP. TRIBUTÁVEL ALÍQ. MONOFÁSICA");
			opTributavelAliqMonofasica.put("total", (double) 0);
			opTributavelAliqMonofasica.put("itens", new JSONArray());
			
			JSONObject opIsentaDaContribuicao = new JSONObject();
			opIsentaDaContribuicao.put("tipo", "Entradas");
			opIsentaDaContribuicao.put("cod", "31");
			opIsentaDaContribuicao.put("nome", "OP. ISENTA DA CONTRIBUIÇÃO");
			opIsentaDaContribuicao.put("total", (double) 0);
			opIsentaDaContribuicao.put("itens", new JSONArray());

			JSONObject opTribDaSubstituicao = new JSONObject();
			opTribDaSubstituicao.put("tipo", "Entradas");
			opTribDaSubstituicao.put("cod", "74");
			opTribDaSubstituicao.put("nome", "OP. TRIB. DA SUBSTITUIÇÃO");
			opTribDaSubstituicao.put("total", (double) 0);
			opTribDaSubstituicao.put("itens", new JSONArray());
			
			JSONArray saidasEmCompraProdutos = new JSONArray();
			
			// future.get blocks until that worker ends, and an exception inside a worker arrives
			// as an ExecutionException that leads to status 500. Rebuilding the array from its
			// text gives a copy separate from the worker's own array.
			for (Future<JSONArray> future : set) {
				jsonArrayAuxiliar = new JSONArray(future.get().toString());
				
				for (int i = 0; i < jsonArrayAuxiliar.length();i++) {
					JSONObject compraProdutoJson = jsonArrayAuxiliar.getJSONObject(i);
					
					// Lines without codPisCofins are skipped. The CFOP's first digit sets the
					// direction: 1, 2 or 3 are entries and go to a bucket now, 5, 6 or 7 are kept
					// as exits and joined with the coupons later, and any other first digit is
					// dropped.
					if (compraProdutoJson.has("codPisCofins")) {
						if (compraProdutoJson.getString("cfop").startsWith("1") || compraProdutoJson.getString("cfop").startsWith("2") || compraProdutoJson.getString("cfop").startsWith("3")) {
							// Each bucket accepts two codes, such as 50 or 01 for the basic rate,
							// and exits below use the same pairs; a code matching no pair is only
							// logged.
							if (compraProdutoJson.getString("codPisCofins").equalsIgnoreCase("50") || compraProdutoJson.getString("codPisCofins").equalsIgnoreCase("01")) {
								aliqBasicaJson.put("total", aliqBasicaJson.getDouble("total") + compraProdutoJson.getDouble("total"));
								aliqBasicaJson.getJSONArray("itens").put(compraProdutoJson);
							} else
							if (compraProdutoJson.getString("codPisCofins").equalsIgnoreCase("73") || compraProdutoJson.getString("codPisCofins").equalsIgnoreCase("06")) {
								opTributavelAliqZeroJson.put("total", opTributavelAliqZeroJson.getDouble("total") + compraProdutoJson.getDouble("total"));
								opTributavelAliqZeroJson.getJSONArray("itens").put(compraProdutoJson);
							} else
							if (compraProdutoJson.getString("codPisCofins").equalsIgnoreCase("70") || compraProdutoJson.getString("codPisCofins").equalsIgnoreCase("04")) {
								opTributavelAliqMonofasica.put("total", opTributavelAliqMonofasica.getDouble("total") + compraProdutoJson.getDouble("total"));
								opTributavelAliqMonofasica.getJSONArray("itens").put(compraProdutoJson);
							} else
							if (compraProdutoJson.getString("codPisCofins").equalsIgnoreCase("31") || compraProdutoJson.getString("codPisCofins").equalsIgnoreCase("07")) {
								opIsentaDaContribuicao.put("total", opIsentaDaContribuicao.getDouble("total") + compraProdutoJson.getDouble("total"));
								opIsentaDaContribuicao.getJSONArray("itens").put(compraProdutoJson);
							} else 
							if (compraProdutoJson.getString("codPisCofins").equalsIgnoreCase("74") || compraProdutoJson.getString("codPisCofins").equalsIgnoreCase("09")) {
								opTribDaSubstituicao.put("total", opTribDaSubstituicao.getDouble("total") + compraProdutoJson.getDouble("total"));
								opTribDaSubstituicao.getJSONArray("itens").put(compraProdutoJson);
							} else {
								System.err.println("codPisCofins " + compraProdutoJson.getString("codPisCofins") + " - " + compraProdutoJson.getString("descricao") + " não entrará no relatório!");
							}
						} else
						if (compraProdutoJson.getString("cfop").startsWith("5") || compraProdutoJson.getString("cfop").startsWith("6") || compraProdutoJson.getString("cfop").startsWith("7")) {
							saidasEmCompraProdutos.put(compraProdutoJson);
						}
					}
				}
			}
			
			// The order of the puts fixes the order of the buckets in the report's entradas array.
			JSONArray entradasJson = new JSONArray()
					.put(aliqBasicaJson).put(opTributavelAliqZeroJson).put(opTributavelAliqMonofasica)
					.put(opIsentaDaContribuicao).put(opTribDaSubstituicao);
			
			// The raw lines of each bucket are replaced by one line per barcode, largest total
			// first; the bucket totals were summed above and do not change.
			for (int i = 0; i < entradasJson.length();i++) {
				JSONObject entradaJson = entradasJson.getJSONObject(i);
				entradaJson.put("itens", agrupaItens(entradaJson.getJSONArray("itens")));
			}
			
			JSONObject entradaJson = new JSONObject();
			entradaJson.put("entradas", entradasJson);
			
			JSONObject apuracaoCreditoJson = new JSONObject();
			apuracaoCreditoJson.put("nome", "APURAÇÃO CRÉDITO");
			// Only the basic-rate bucket forms the credit; the other four buckets are listed but
			// not taxed.
			apuracaoCreditoJson.put("total", aliqBasicaJson.getDouble("total"));
			
			entradaJson.put("apuracaoCredito", apuracaoCreditoJson);
			
			JSONObject apuracaoPisEntradaJson = new JSONObject();
			apuracaoPisEntradaJson.put("nome", "PIS");
			// PIS is 1.65% and COFINS 7.6% of the credit base: a base of 1000.00 gives 16.50 and
			// 76.00.
			apuracaoPisEntradaJson.put("total", apuracaoCreditoJson.getDouble("total") * 0.0165);
			
			entradaJson.put("pis", apuracaoPisEntradaJson);
			
			JSONObject apuracaoCofinsEntradaJson = new JSONObject();
			apuracaoCofinsEntradaJson.put("nome", "COFINS");
			apuracaoCofinsEntradaJson.put("total", apuracaoCreditoJson.getDouble("total") * 0.076);
			
			entradaJson.put("cofins", apuracaoCofinsEntradaJson);

			// buscarCupons runs on conMysql4 only after every future.get has returned, so worker 4
			// no longer uses that connection.
			jsonArrayAuxiliar = buscarCupons(data1, data2, nLoja, conMysql4);

			// The same five buckets are rebuilt for exits with the codes 01, 06, 04, 07 and 09
			// shown; the entry buckets remain reachable through entradasJson.
			aliqBasicaJson = new JSONObject();
			aliqBasicaJson.put("tipo", "Saídas");
			aliqBasicaJson.put("cod", "01");
			aliqBasicaJson.put("nome", "ALÍQ. BÁSICA");
			aliqBasicaJson.put("total", (double) 0);
			aliqBasicaJson.put("itens", new JSONArray());
			
			opTributavelAliqZeroJson = new JSONObject();
			opTributavelAliqZeroJson.put("tipo", "Saídas");
			opTributavelAliqZeroJson.put("cod", "06");
			opTributavelAliqZeroJson.put("nome", "OP. TRIBUTÁVEL ALÍQ. ZERO");
			opTributavelAliqZeroJson.put("total", (double) 0);
			opTributavelAliqZeroJson.put("itens", new JSONArray());
			
			opTributavelAliqMonofasica = new JSONObject();
			opTributavelAliqMonofasica.put("tipo", "Saídas");
			opTributavelAliqMonofasica.put("cod", "04");
			opTributavelAliqMonofasica.put("nome", "OP. TRIBUTÁVEL ALÍQ. MONOFÁSICA");
			opTributavelAliqMonofasica.put("total", (double) 0);
			opTributavelAliqMonofasica.put("itens", new JSONArray());
			
			opIsentaDaContribuicao = new JSONObject();
			opIsentaDaContribuicao.put("tipo", "Saídas");
			opIsentaDaContribuicao.put("cod", "07");
			opIsentaDaContribuicao.put("nome", "OP. ISENTA DA CONTRIBUIÇÃO");
			opIsentaDaContribuicao.put("total", (double) 0);
			opIsentaDaContribuicao.put("itens", new JSONArray());

			opTribDaSubstituicao = new JSONObject();
			opTribDaSubstituicao.put("tipo", "Saídas");
			opTribDaSubstituicao.put("cod", "09");
			opTribDaSubstituicao.put("nome", "OP. TRIB. DA SUBSTITUIÇÃO");
			opTribDaSubstituicao.put("total", (double) 0);
			opTribDaSubstituicao.put("itens", new JSONArray());
			
			// Exit lines found among the notes are appended to the coupon lines so that a single
			// pass classifies both.
			for (int i = 0; i < saidasEmCompraProdutos.length(); i++) {
				JSONObject saidaJson = saidasEmCompraProdutos.getJSONObject(i);
				jsonArrayAuxiliar.put(saidaJson);
			}
			
			for (int i = 0; i < jsonArrayAuxiliar.length();i++) {
				JSONObject saidaJson = jsonArrayAuxiliar.getJSONObject(i);
				
				// Unlike entries, exits are not filtered by CFOP here; a line without codPisCofins
				// is only logged.
				if (saidaJson.has("codPisCofins")) {
					if (saidaJson.getString("codPisCofins").equalsIgnoreCase("50") || saidaJson.getString("codPisCofins").equalsIgnoreCase("01")) {
						aliqBasicaJson.put("total", aliqBasicaJson.getDouble("total") + saidaJson.getDouble("total"));
						aliqBasicaJson.getJSONArray("itens").put(saidaJson);
					} else
					if (saidaJson.getString("codPisCofins").equalsIgnoreCase("73") || saidaJson.getString("codPisCofins").equalsIgnoreCase("06")) {
						opTributavelAliqZeroJson.put("total", opTributavelAliqZeroJson.getDouble("total") + saidaJson.getDouble("total"));
						opTributavelAliqZeroJson.getJSONArray("itens").put(saidaJson);
					} else
					if (saidaJson.getString("codPisCofins").equalsIgnoreCase("70") || saidaJson.getString("codPisCofins").equalsIgnoreCase("04")) {
						opTributavelAliqMonofasica.put("total", opTributavelAliqMonofasica.getDouble("total") + saidaJson.getDouble("total"));
						opTributavelAliqMonofasica.getJSONArray("itens").put(saidaJson);
					} else
					if (saidaJson.getString("codPisCofins").equalsIgnoreCase("31") || saidaJson.getString("codPisCofins").equalsIgnoreCase("07")) {
						opIsentaDaContribuicao.put("total", opIsentaDaContribuicao.getDouble("total") + saidaJson.getDouble("total"));
						opIsentaDaContribuicao.getJSONArray("itens").put(saidaJson);
					} else 
					if (saidaJson.getString("codPisCofins").equalsIgnoreCase("74") || saidaJson.getString("codPisCofins").equalsIgnoreCase("09")) {
						opTribDaSubstituicao.put("total", opTribDaSubstituicao.getDouble("total") + saidaJson.getDouble("total"));
						opTribDaSubstituicao.getJSONArray("itens").put(saidaJson);
					} else {
						System.err.println("codPisCofins " + saidaJson.getString("codPisCofins") + " não entrará no relatório!");
					}
				} else {
					System.out.println("Saída " + (saidaJson != null ? saidaJson.toString() : "") + " não possui codPisCofinsSaida!");
				}
			}
			
			JSONArray saidasJson = new JSONArray()
					.put(aliqBasicaJson).put(opTributavelAliqZeroJson).put(opTributavelAliqMonofasica)
					.put(opIsentaDaContribuicao).put(opTribDaSubstituicao);

			for (int i = 0; i < saidasJson.length();i++) {
				JSONObject saidaJson = saidasJson.getJSONObject(i);
				saidaJson.put("itens", agrupaItens(saidaJson.getJSONArray("itens")));
			}
			
			JSONObject saidaJson = new JSONObject();
			saidaJson.put("saidas", saidasJson);

			// The debit is the basic-rate exit total and is taxed at the same rates as the credit.
			JSONObject apuracaoDebitoJson = new JSONObject();
			apuracaoDebitoJson.put("nome", "APURAÇÃO DÉBITO");
			apuracaoDebitoJson.put("total", aliqBasicaJson.getDouble("total"));
			
			saidaJson.put("apuracaoDebito", apuracaoDebitoJson);
			
			JSONObject apuracaoPisSaidaJson = new JSONObject();
			apuracaoPisSaidaJson.put("nome", "PIS");
			apuracaoPisSaidaJson.put("total", apuracaoDebitoJson.getDouble("total") * 0.0165);
			
			saidaJson.put("pis", apuracaoPisSaidaJson);
			
			JSONObject apuracaoCofinsSaidaJson = new JSONObject();
			apuracaoCofinsSaidaJson.put("nome", "COFINS");
			apuracaoCofinsSaidaJson.put("total", apuracaoDebitoJson.getDouble("total") * 0.076);
			
			saidaJson.put("cofins", apuracaoCofinsSaidaJson);
			
			// Each result is exits minus entries: a debit of 5000.00 and a credit of 3000.00 give
			// 2000.00, PIS 82.50 - 49.50 = 33.00 and COFINS 380.00 - 228.00 = 152.00.
			JSONObject apuracaoTotal = new JSONObject();
			apuracaoTotal.put("nome", "APURAÇÃO");
			apuracaoTotal.put("total", saidaJson.getJSONObject("apuracaoDebito").getDouble("total") - 
					entradaJson.getJSONObject("apuracaoCredito").getDouble("total"));

			JSONObject apuracaoPis = new JSONObject();
			apuracaoPis.put("nome", "PIS");
			apuracaoPis.put("total", saidaJson.getJSONObject("pis").getDouble("total") - 
					entradaJson.getJSONObject("pis").getDouble("total"));

			JSONObject apuracaoCofins = new JSONObject();
			apuracaoCofins.put("nome", "COFINS");
			apuracaoCofins.put("total", saidaJson.getJSONObject("cofins").getDouble("total") - 
					entradaJson.getJSONObject("cofins").getDouble("total"));
			
			// The content type is set only on success; an error response carries just the status.
			response.setContentType("application/json");

			JSONObject retorno = new JSONObject();
			retorno.put("periodo", sdf.format(data1) + " ATÉ " + sdf.format(data2));
			retorno.put("loja", new LojaUtils().buscarLojaJson(nLoja, sessionObject));
			retorno.put("cliente", sessionObject.getEmpresa().getRazaoSocial());
			retorno.put("entrada", entradaJson);
			retorno.put("saida", saidaJson);
			retorno.put("apuracaoTotal", apuracaoTotal);
			retorno.put("apuracaoPis", apuracaoPis);
			retorno.put("apuracaoCofins", apuracaoCofins);

			response.getWriter().write(retorno.toString());

		} catch (Exception e) {
			e.printStackTrace();
			// The status can only change while nothing has been sent, so it is set only if the
			// response is not yet committed.
			if (!response.isCommitted()) {
				response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		} finally {
			// Each close has its own try, so one failure, including a connection that was never
			// opened because an earlier step threw, does not keep the others from closing.
			try {
				conMysql.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento da conexão com banco de dados em " +  this.getClass());
			}
			try {
				conMysql2.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento da conexão com banco de dados em " +  this.getClass());
			}
			try {
				conMysql3.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento da conexão com banco de dados em " +  this.getClass());
			}
			try {
				conMysql4.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento da conexão com banco de dados em " +  this.getClass());
			}
		}
	}

	/**
	 * Reads the non-cancelled coupon items of store nLoja between data1 and data2, joined to the
	 * item table by barcode. It returns one object per row with codigoBarra, descricao, total and
	 * codPisCofins, the last taken from codPisCofinsSaida so that coupons and note lines share one
	 * key.
	 */
	private JSONArray buscarCupons(Date data1, Date data2, int nLoja, Connection conMysql) throws SQLException, JSONException {
		JSONArray cuponsJson = new JSONArray();
		
		SimpleDateFormat sdf =  new SimpleDateFormat("MM");

		// The schema name is assembled from the store number and the two digits of the month
		String sqlMysql = "select z.codigo as codigoBarra, cast(replace(replace(z.valorTotal,'.',''),',','.') as decimal(10,2)) as valorTotal, i.codPisCofinsSaida as codPisCofinsSaida, i.descricao as descricao from ln?mes??.zcupomitens z, itens i where z.codigo like i.codigobarra and z.indCancel like 'N' and z.data between ? and ?;";
		PreparedStatement stmtMysql = (PreparedStatement) conMysql.prepareStatement(sqlMysql);
		stmtMysql.setInt(1, nLoja);
		// Parameters 2 and 3 are the two digits of data1's month as numbers: March formats as 03,
		// giving 0 and 3. The month of data2 is not used, which is why service requires both dates
		// in one month.
		stmtMysql.setInt(2, Integer.valueOf(sdf.format(data1).substring(0, 1)));
		stmtMysql.setInt(3, Integer.valueOf(sdf.format(data1).substring(1, 2)));
		stmtMysql.setDate(4, new java.sql.Date(data1.getTime()));
		stmtMysql.setDate(5, new java.sql.Date(data2.getTime()));
		ResultSet rsMysql = (ResultSet) stmtMysql.executeQuery();

		// getDouble gives 0 when valorTotal is SQL NULL.
		while (rsMysql.next()) {
			JSONObject cupomJson = new JSONObject();
			cupomJson.put("codigoBarra", rsMysql.getString("codigoBarra"));
			cupomJson.put("descricao", rsMysql.getString("descricao"));
			cupomJson.put("total", rsMysql.getDouble("valorTotal"));
			cupomJson.put("codPisCofins", rsMysql.getString("codPisCofinsSaida"));

			cuponsJson.put(cupomJson);
		}

		rsMysql.close();
		stmtMysql.close();

		return cuponsJson;
	}

	/**
	 * Merges lines sharing a codigoBarra into one whose total is their sum, keeping the first
	 * line's description, and returns them sorted by total, largest first. Each input needs
	 * codigoBarra, descricao and total, or getString or getDouble throws JSONException. Example:
	 * 789 at 10.0, 123 at 4.0 and 789 at 5.5 become 789 at 15.5, then 123 at 4.0.
	 */
	private JSONArray agrupaItens(JSONArray itensJson) throws JSONException {
		List<CompraProdutosAntigo> listaCompraProdutos = new ArrayList<CompraProdutosAntigo>();

		for (int i = 0; i < itensJson.length();i++) {
			JSONObject itemJson = itensJson.getJSONObject(i);
			
			CompraProdutosAntigo compraProduto = new CompraProdutosAntigo();
			compraProduto.setCodigoBarra(itemJson.getString("codigoBarra"));
			compraProduto.setDescricao(itemJson.getString("descricao"));
			compraProduto.setTotal(itemJson.getDouble("total"));
			
			listaCompraProdutos.add(compraProduto);
		}
		
		itensJson = new JSONArray();
		// groupingBy keeps each group in input order and reduce folds from the left, so each
		// merged object keeps its group's first barcode and description; a group is never empty,
		// so get always finds a value.
		listaCompraProdutos = listaCompraProdutos.stream()
				.collect(Collectors.groupingBy(cp -> cp.getCodigoBarra()))
	             .entrySet()
	             .stream()
	             .map(e -> e.getValue().stream().reduce((f1, f2) -> retornoAgrupagentoCompraProdutos(f1, f2)))
	             .map(f -> f.get())
	             .collect(Collectors.toList());
		
		// Sorts by total, largest first. Equal totals compare as 0 and, because Collections.sort
		// is stable, keep the order the groups came in, which the HashMap behind groupingBy does
		// not fix.
		Collections.sort(listaCompraProdutos, new Comparator<CompraProdutosAntigo>() {
		    @Override
		    public int compare(final CompraProdutosAntigo o1, final CompraProdutosAntigo o2) {
		        if (o1.getTotal() > o2.getTotal()) return -1;
		        if (o1.getTotal() < o2.getTotal()) return 1;

		        return 0;
		    }
		});
		
		for (CompraProdutosAntigo compraProduto : listaCompraProdutos) {
			// The bean constructor builds keys from the getters; "class" is removed in case
			// getClass also became a key.
			JSONObject itemJson = new JSONObject(compraProduto);
			itemJson.remove("class");

			itensJson.put(itemJson);
		}
		
		listaCompraProdutos.clear();
		
		return itensJson;
	}

	/**
	 * Returns a new object so that neither input is changed; the barcode and description come from
	 * f1 and the total is the sum of both.
	 */
	private CompraProdutosAntigo retornoAgrupagentoCompraProdutos(CompraProdutosAntigo f1, CompraProdutosAntigo f2) {
		CompraProdutosAntigo compraProduto = new CompraProdutosAntigo();
		compraProduto.setCodigoBarra(f1.getCodigoBarra());
		compraProduto.setDescricao(f1.getDescricao());
		compraProduto.setTotal(f1.getTotal() + f2.getTotal());
		
		return compraProduto;
	}
}
