/*
 * Builds a one-month ICMS assessment report for one store and returns it as JSON. The service
 * method reads the period's purchases, splits them into four slices and runs one
 * ApuracaoIcmsAnaliticoCompraProdutos task per slice on a four-thread pool, each with its own
 * database connection. The purchase items that come back are grouped by CFOP into entries (first
 * digit 1 to 3) and note-based outputs (5 to 7), then sorted, merged per barcode and subtotalled.
 * Coupon items from an ECF table chosen by store and month are sorted by aliquot into two groups,
 * and a debit, credit and balance summary is built from all three sections. The helpers share no
 * fields and change the JSON objects passed to them in place, so the order of calls in service
 * matters.
 */
package br.com.cytarex.servlets.relatorios;

import br.com.cytarex.concorrencia.ApuracaoIcmsAnaliticoCompraProdutos;
import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.dao.StDao2;
import br.com.cytarex.modelo.ItemAntigo;
import br.com.cytarex.modelo.St;
import br.com.cytarex.modelo.ZCupomItemAntigo;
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
import java.util.Map;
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

@WebServlet("/restrict/relatorios/apuracaoicmsanalitico")
public class sApuracaoIcmsAnalitico extends HttpServlet {

	private static final long serialVersionUID = 5172279929687324789L;

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		
		// One connection per worker task. conMysql1 also runs the purchase query before the tasks
		// start and the ECF query after they have all finished.
		Connection conMysql1 = null, conMysql2 = null, conMysql3 = null, conMysql4 = null;
		ExecutorService poolThreads = null;

		try {
			// Lets browser pages from any origin read the JSON response.
			response.addHeader("Access-Control-Allow-Origin", "*");

			SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");

			// Without a logged-in session the thrown exception goes to the catch below, which only
			// prints it, so the response body stays empty.
			if (sessionObject == null) {
				System.err.println("Cliente não logado!");
				throw new Exception();
			}

			// Both dates must come as day/month/year. A missing or malformed parameter makes parse
			// throw, and the request ends with an empty body.
			var sdf = new SimpleDateFormat("dd/MM/yyyy");
			var data1 = sdf.parse(request.getParameter("data1"));
			var data2 = sdf.parse(request.getParameter("data2"));
			// The store number feeds the purchase query, the ECF table selection and the store
			// lookup in the response. A missing or non-numeric value throws here.
			int nLoja = Integer.valueOf(request.getParameter("loja"));
			
			var cal1 = Calendar.getInstance();
			cal1.setTime(data1);

			var cal2 = Calendar.getInstance();
			cal2.setTime(data2);

			// Both dates must fall in the same month of the same year, because
			// buscarCuponsSaidasEcf picks its ECF table from the month of data1 only. For example,
			// 01/03 to 31/03 passes, but 25/02 to 05/03 is rejected.
			if (cal1.get(Calendar.MONTH) != cal2.get(Calendar.MONTH) || cal1.get(Calendar.YEAR) != cal2.get(Calendar.YEAR)
					|| sessionObject == null) {
				System.out.println("Datas Inválidas!");
				throw new Exception();
			}

			// The connection settings are looked up from the session's company and the "central"
			// key. The three extra connections below use the same settings.
			conMysql1 = (Connection) ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));

			JSONArray comprasJson = new JSONArray();

			// BETWEEN includes both dates, so purchases received on data1 or on data2 are counted.
			// Rows with tipo 'PED' are excluded.
			var sqlMysql = "select nCompra, nNota, tipo from compras where datarecto between ? and ? and nloja = ? and tipo != 'PED';";
			var stmtMysql = (PreparedStatement) conMysql1.prepareStatement(sqlMysql);
			stmtMysql.setDate(1, new java.sql.Date(data1.getTime()));
			stmtMysql.setDate(2, new java.sql.Date(data2.getTime()));
			stmtMysql.setInt(3, nLoja);

			var rsMysql = (ResultSet) stmtMysql.executeQuery();

			// Each purchase becomes a JSON object with an empty "itens" array. The worker tasks
			// are expected to fill it, and the merge loop below reads "itens" from what they
			// return.
			while (rsMysql.next()) {
				var compraJson = new JSONObject();
				compraJson.put("nCompra", rsMysql.getInt("nCompra"));
				compraJson.put("nNota", rsMysql.getInt("nNota"));
				compraJson.put("itens", new JSONArray());

				comprasJson.put(compraJson);
			}

			// The result set and statement are closed before conMysql1 is handed to task 1.
			rsMysql.close();
			stmtMysql.close();

			// Divide as compras em quatro partes, uma para cada thread.

			JSONArray comprasThread1 = new JSONArray(), comprasThread2 = new JSONArray(),
					comprasThread3 = new JSONArray(), comprasThread4 = new JSONArray();

			// Splits by quarter and half of the count n, using integer division. For n = 10 the
			// half is 5 and the quarter is 2: indexes 0-1 go to slice 1, 2-4 to slice 2, 5-7 to
			// slice 3 and 8-9 to slice 4. For n = 1 the single purchase lands in slice 3. For n =
			// 0 all four slices stay empty.
			for (int i = 0; i < comprasJson.length(); i++) {
				var compraJson = comprasJson.getJSONObject(i);

				if (i < ((comprasJson.length() / 2) / 2)) {
					comprasThread1.put(compraJson);
				} else if (i >= ((comprasJson.length() / 2) / 2) && i < (comprasJson.length() / 2)) {
					comprasThread2.put(compraJson);
				} else if (i >= (comprasJson.length() / 2)
						&& i < (comprasJson.length() - ((comprasJson.length() / 2) / 2))) {
					comprasThread3.put(compraJson);
				} else {
					comprasThread4.put(compraJson);
				}
			}

			// Logs how many purchases each slice holds compared with the total.
			System.out.println("Thread 1 vai processar : " + comprasThread1.length() + " registros de " + comprasJson.length());
			System.out.println("Thread 2 vai processar : " + comprasThread2.length() + " registros de " + comprasJson.length());
			System.out.println("Thread 3 vai processar : " + comprasThread3.length() + " registros de " + comprasJson.length());
			System.out.println("Thread 4 vai processar : " + comprasThread4.length() + " registros de " + comprasJson.length());

			// Separate connections let the four tasks run their queries at the same time instead
			// of waiting on one shared MySQL connection.
			conMysql2 = (Connection) ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));
			conMysql3 = (Connection) ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));
			conMysql4 = (Connection) ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));

			// Exactly four threads, so all four tasks run concurrently.
			poolThreads = Executors.newFixedThreadPool(4);

			// Each task gets its slice, its own connection and its slice number 1 to 4 as passed.
			Callable<JSONArray> thread1 = new ApuracaoIcmsAnaliticoCompraProdutos(comprasThread1, conMysql1, 1);
			Callable<JSONArray> thread2 = new ApuracaoIcmsAnaliticoCompraProdutos(comprasThread2, conMysql2, 2);
			Callable<JSONArray> thread3 = new ApuracaoIcmsAnaliticoCompraProdutos(comprasThread3, conMysql3, 3);
			Callable<JSONArray> thread4 = new ApuracaoIcmsAnaliticoCompraProdutos(comprasThread4, conMysql4, 4);

			// A HashSet does not keep submission order, so results are merged in no fixed order.
			// The merge only adds to per-CFOP entries, and ordenarCfops sorts those entries
			// afterwards.
			Set<Future<JSONArray>> set = new HashSet<>();
			set.add(poolThreads.submit(thread1));
			set.add(poolThreads.submit(thread2));
			set.add(poolThreads.submit(thread3));
			set.add(poolThreads.submit(thread4));

			var entradasJson = new JSONArray();
			var saidasNotasFiscaisJson = new JSONArray();

			// future.get blocks until that task finishes. If a task throws, get throws
			// ExecutionException, which ends the whole request in the outer catch.
			for (Future<JSONArray> future : set) {

				// Serialising and parsing the returned array gives a separate JSON tree, and the
				// grouping below then works on that tree.
				comprasJson = new JSONArray(future.get().toString());

				for (int i = 0; i < comprasJson.length(); i++) {
					var compraJson = comprasJson.getJSONObject(i);

					for (int j = 0; j < compraJson.getJSONArray("itens").length(); j++) {
						var itemJson = compraJson.getJSONArray("itens").getJSONObject(j);

						// The first digit of the CFOP picks the section: 1, 2 or 3 go to entries
						// and 5, 6 or 7 go to note-based outputs. An item whose CFOP starts with
						// any other character is left out of both.
						if (itemJson.getString("cfop").startsWith("1") || itemJson.getString("cfop").startsWith("2")
								|| itemJson.getString("cfop").startsWith("3")) {
							agrupaPorCfop(entradasJson, itemJson);
						} else if (itemJson.getString("cfop").startsWith("5") // Saídas Notas Fiscais.
								|| itemJson.getString("cfop").startsWith("6")
								|| itemJson.getString("cfop").startsWith("7")) {
							agrupaPorCfop(saidasNotasFiscaisJson, itemJson);
						}
					}
				}
			}

			// All futures have been read by now, so shutdown only stops the pool from taking new
			// work. The finally block still calls shutdownNow for the error path.
			poolThreads.shutdown();

			// Sorting also merges each CFOP's items by barcode. This has to run before the
			// subtotals and before the output grouping, which copy these item lists.
			entradasJson = ordenarCfops(entradasJson);
			saidasNotasFiscaisJson = ordenarCfops(saidasNotasFiscaisJson);

			var entradaJson = new JSONObject();
			entradaJson.put("entradas", entradasJson);
			entradaJson.put("tipo", "ENTRADAS");
			// Adds "subTotais" and "totais" to entradaJson, computed from the sorted "entradas"
			// array.
			separarSubTotaisEntradasETotais(entradaJson);

			var saidaNotasFiscaisJson = new JSONObject();
			saidaNotasFiscaisJson.put("tipo", "SAÍDAS NOTAS FISCAIS");
			saidaNotasFiscaisJson.put("saidas", saidasNotasFiscaisJson);
			agruparCfopsSaidasNotasFiscais(saidaNotasFiscaisJson);
			separarSubTotaisSaidasNotasFiscaisETotais(saidaNotasFiscaisJson);
			saidaNotasFiscaisJson.remove("saidas");

			var saidaEcfJson = new JSONObject();
			saidaEcfJson.put("tipo", "SAÍDAS ECF");
			// Reuses conMysql1. Every task has already finished by this point, so task 1 no longer
			// queries on it.
			buscarSaidasEcf(conMysql1, data1, data2, nLoja, saidaEcfJson, sessionObject);
			setarTotaisSaidasECF(saidaEcfJson);

			// Each note-based item's cfop is overwritten with its group label, so an item first
			// read as 5405 ends up with "Venda 5102+5405".
			for (int i = 0; i < saidaNotasFiscaisJson.getJSONArray("saidasAgrupadas").length(); i++) {
				var saidaJson = saidaNotasFiscaisJson.getJSONArray("saidasAgrupadas").getJSONObject(i);

				for (int j = 0; j < saidaJson.getJSONArray("itens").length(); j++) {
					var itemJson = saidaJson.getJSONArray("itens").getJSONObject(j);
					itemJson.put("cfop", saidaJson.getString("cfop"));
				}
			}

			// ECF items get the group's code, "5405" or "5102", as their cfop, because
			// buscarSaidasEcf writes them from ItemAntigo objects whose cfop it never sets.
			for (int i = 0; i < saidaEcfJson.getJSONArray("saidasAgrupadas").length(); i++) {
				var saidaJson = saidaEcfJson.getJSONArray("saidasAgrupadas").getJSONObject(i);

				for (int j = 0; j < saidaJson.getJSONArray("itens").length(); j++) {
					var itemJson = saidaJson.getJSONArray("itens").getJSONObject(j);
					itemJson.put("cfop", saidaJson.getString("cfop"));
				}
			}

			response.setContentType("application/json");

			var retorno = new JSONObject();
			retorno.put("cliente", sessionObject.getEmpresa().getRazaoSocial());
			retorno.put("periodo", sdf.format(data1) + " ATÉ " + sdf.format(data2));
			// The store data comes from LojaUtils, using the same store number and session as the
			// queries.
			retorno.put("loja", new LojaUtils().buscarLojaJson(nLoja, sessionObject));
			retorno.put("entrada", entradaJson);
			retorno.put("saidaNotasFiscais", saidaNotasFiscaisJson);
			retorno.put("saidaEcf", saidaEcfJson);
			// The summary reads the "totais" and group values written above, so it has to be built
			// last.
			retorno.put("resumoApuracaoImposto", setarResumoApuracaoImposto(entradaJson, saidaNotasFiscaisJson, saidaEcfJson));

			response.getWriter().write(retorno.toString());
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// On the error path this interrupts tasks that may still be running. After a normal
			// finish the pool is already shut down.
			if (poolThreads != null) {
				poolThreads.shutdownNow();
			}
			// Each connection is closed in its own try block, so one failed close does not skip
			// the rest. A connection that was never opened is still null, so close throws and only
			// the message is logged.
			try {
				conMysql1.close();
			} catch (Exception e) {
				System.err.println("Ocorreu um erro no fechamento da conexão com banco de dados do cliente em " + getClass());
			}
			try {
				conMysql2.close();
			} catch (Exception e) {
				System.err.println("Ocorreu um erro no fechamento da conexão com banco de dados do cliente em " + getClass());
			}
			try {
				conMysql3.close();
			} catch (Exception e) {
				System.err.println("Ocorreu um erro no fechamento da conexão com banco de dados do cliente em " + getClass());
			}
			try {
				conMysql4.close();
			} catch (Exception e) {
				System.err.println("Ocorreu um erro no fechamento da conexão com banco de dados do cliente em " + getClass());
			}
		}
	}

	/**
	 * Sums the five figures of both ECF groups into "totais". For example, 5405 with valorContabil
	 * 300 and 5102 with 700 gives a total of 1000. Other fields add up the same way.
	 */
	public void setarTotaisSaidasECF(JSONObject saidaEcfJson) throws JSONException {
		var totaisJson = new JSONObject();
		totaisJson.put("valorContabil", 0d).put("baseCalc", 0d).put("impostoDeb", 0d).put("IIouNN", 0d)
				.put("outros", 0d);

		for (int i = 0; i < saidaEcfJson.getJSONArray("saidasAgrupadas").length(); i++) {
			var subTotalJson = saidaEcfJson.getJSONArray("saidasAgrupadas").getJSONObject(i);

			totaisJson.put("valorContabil",
					totaisJson.getDouble("valorContabil") + subTotalJson.getDouble("valorContabil"));
			totaisJson.put("baseCalc", totaisJson.getDouble("baseCalc") + subTotalJson.getDouble("baseCalc"));
			totaisJson.put("impostoDeb", totaisJson.getDouble("impostoDeb") + subTotalJson.getDouble("impostoDeb"));
			totaisJson.put("IIouNN", totaisJson.getDouble("IIouNN") + subTotalJson.getDouble("IIouNN"));
			totaisJson.put("outros", totaisJson.getDouble("outros") + subTotalJson.getDouble("outros"));
		}

		saidaEcfJson.put("totais", totaisJson);
	}
	
	/**
	 * Reads the period's coupon items, lets agruparCfopsSaidasEcf fill "saidasAgrupadas", and then
	 * rewrites each group's items. Lines with the same barcode are merged into one summed line,
	 * and the lines are sorted by description.
	 */
	public void buscarSaidasEcf(Connection conMysql, Date data1, Date data2, int nLoja, JSONObject saidaEcfJson, SessionObject sessionObject) throws SQLException, JSONException {
		var cupons = buscarCuponsSaidasEcf(data1, data2, nLoja, conMysql);
		
		agruparCfopsSaidasEcf(saidaEcfJson, cupons, sessionObject);
		
		for(int i = 0; i < saidaEcfJson.getJSONArray("saidasAgrupadas").length(); i++) {
			var cfopJson = saidaEcfJson.getJSONArray("saidasAgrupadas").getJSONObject(i);

			// Items are copied into ItemAntigo so they can be grouped with streams and merged by
			// retornoAgrupagentoItens.
			List<ItemAntigo> listItens = new ArrayList<ItemAntigo>();

			for (int j = 0; j < cfopJson.getJSONArray("itens").length(); j++) {
				var itemJson = cfopJson.getJSONArray("itens").getJSONObject(j);
				var item = new ItemAntigo();
				item.setCodigoBarra(itemJson.getString("codigoBarra"));
				item.setDescricao(itemJson.getString("descricao"));
				item.setQtd(itemJson.getDouble("qtd"));
				item.setValorContabil(itemJson.getDouble("valorContabil"));
				item.setBaseCalculo(itemJson.getDouble("baseCalc"));
				item.setImposto(itemJson.getDouble("impostoDeb"));
				item.setIiOuNn(itemJson.getDouble("IIouNN"));
				item.setOutros(itemJson.getDouble("outros"));
				listItens.add(item);
			}

			// The group's item array is replaced and rebuilt from the merged list below. The
			// group's own totals are not changed.
			cfopJson.remove("itens");
			cfopJson.put("itens", new JSONArray());

			// groupingBy needs a non-null barcode. Each group holds at least one item, so reduce
			// always gives a value and get cannot fail. Two lines with the same barcode, qty 2
			// value 10 and qty 3 value 15, become one line with qty 5 and value 25.
			listItens = listItens.stream().collect(Collectors.groupingBy(item -> item.getCodigoBarra())).entrySet().stream()
					.map(e -> e.getValue().stream().reduce((f1, f2) -> retornoAgrupagentoItens(f1, f2)))
					.map(f -> f.get()).collect(Collectors.toList());

			// Sorted by description with String.compareTo, so uppercase sorts before lowercase and
			// the result is not locale-aware.
			Collections.sort(listItens, new Comparator<ItemAntigo>() {

				public int compare(ItemAntigo i1, ItemAntigo i2) {
					return (i1.getDescricao().compareTo(i2.getDescricao()));
				}
			});

			for (var item : listItens) {
				var itemJson = new JSONObject();
				itemJson.put("codigoBarra", item.getCodigoBarra());
				itemJson.put("descricao", item.getDescricao());
				itemJson.put("qtd", item.getQtd());
				// setCfop is not called on these items, here or in retornoAgrupagentoItens. The
				// service later writes the group's code into every item's cfop.
				itemJson.put("cfop", item.getCfop());
				itemJson.put("valorContabil", item.getValorContabil());
				itemJson.put("baseCalc", item.getBaseCalculo());
				// The item's tax is written under "impostoCred", while the group object keeps its
				// total under "impostoDeb".
				itemJson.put("impostoCred", item.getImposto());
				itemJson.put("IIouNN", item.getIiOuNn());
				itemJson.put("outros", item.getOutros());

				cfopJson.getJSONArray("itens").put(itemJson);
			}
		}
	}

	/**
	 * Sorts each coupon line into one of two fixed groups by its trimmed aliquot code. Each group
	 * collects valorContabil, baseCalc, impostoDeb and IIouNN, and keeps a per-line item. Codes
	 * that fit neither group are logged and left out.
	 */
	private void agruparCfopsSaidasEcf(JSONObject saidaEcfJson, List<ZCupomItemAntigo> cupons, SessionObject sessionObject) throws JSONException {
		// Rate table keyed by two-character codes. It is used only for taxed aliquots to look up
		// the percentage.
		Map<String, St> mapSts = new StDao2().listar(sessionObject);

		// Both groups are created up front and always written to the output, even when no coupon
		// line falls into them, with all figures at zero.
		var json5405 = new JSONObject().put("cfop", "5405").put("valorContabil", 0d).put("baseCalc", 0d)
				.put("impostoDeb", 0d).put("IIouNN", 0d).put("outros", 0d).put("itens", new JSONArray());

		var json5102 = new JSONObject().put("cfop", "5102").put("valorContabil", 0d).put("baseCalc", 0d)
				.put("impostoDeb", 0d).put("IIouNN", 0d).put("outros", 0d).put("itens", new JSONArray());

		JSONObject auxJson = null;

		for (var zCupom : cupons) {
			var cupomJson = new JSONObject();
			// Trimmed so that padded codes still match the comparisons and regular expressions
			// below.
			cupomJson.put("alq", zCupom.getAlq().trim());
			cupomJson.put("valorTotal", zCupom.getValorTotal());

			// Reset for each coupon, so a code that matches nothing cannot fall into the previous
			// coupon's group.
			auxJson = null;

			// F1, FF and F go to group 5405. Case is ignored, so "ff" matches too.
			if (cupomJson.getString("alq").equalsIgnoreCase("F1") || cupomJson.getString("alq").equalsIgnoreCase("FF")
					|| cupomJson.getString("alq").equalsIgnoreCase("F")) {
				auxJson = json5405;
			}

			else if (cupomJson.getString("alq").equalsIgnoreCase("N1") || cupomJson.getString("alq").equalsIgnoreCase("NN")
					|| cupomJson.getString("alq").equalsIgnoreCase("N") || cupomJson.getString("alq").equalsIgnoreCase("I1")
					|| cupomJson.getString("alq").equalsIgnoreCase("I") || cupomJson.getString("alq").equalsIgnoreCase("II")
					|| cupomJson.getString("alq").length() >= 6) {
				// N1, NN, N, I1, I, II and any code of six or more characters go to 5102. The long
				// codes are the taxed ones handled in the inner else branch.
				auxJson = json5102;
			}

			if (auxJson != null) {
				var itemJson = new JSONObject();
				itemJson.put("codigoBarra", zCupom.getCodigoBarra());
				itemJson.put("descricao", zCupom.getDescricao());
				itemJson.put("qtd", zCupom.getQtd());

				if (cupomJson.getString("alq").equalsIgnoreCase("F1") || cupomJson.getString("alq").equalsIgnoreCase("FF")
						|| cupomJson.getString("alq").equalsIgnoreCase("F")) {
					// Lines in 5405 add only to valorContabil. Their item gets zero base, tax,
					// IIouNN and outros, and the group's own fields stay at zero.
					auxJson.put("valorContabil", auxJson.getDouble("valorContabil") + cupomJson.getDouble("valorTotal"));

					itemJson.put("valorContabil", cupomJson.getDouble("valorTotal"));

					itemJson.put("baseCalc", 0d);

					itemJson.put("impostoDeb", 0d);

					itemJson.put("IIouNN", 0d);

					itemJson.put("outros", 0d);
				} else {
					auxJson.put("valorContabil", auxJson.getDouble("valorContabil") + cupomJson.getDouble("valorTotal"));
					itemJson.put("valorContabil", cupomJson.getDouble("valorTotal"));

					// Exempt or non-taxed codes put the whole line value into IIouNN and add
					// nothing to base or tax. For example, a 40.00 line with code NN adds 40 to
					// both valorContabil and IIouNN.
					if (cupomJson.getString("alq").equalsIgnoreCase("N1") || cupomJson.getString("alq").equalsIgnoreCase("I1")
							|| cupomJson.getString("alq").equalsIgnoreCase("NN")
							|| cupomJson.getString("alq").equalsIgnoreCase("N")
							|| cupomJson.getString("alq").equalsIgnoreCase("II")
							|| cupomJson.getString("alq").equalsIgnoreCase("I")) {

						auxJson.put("baseCalc", auxJson.getDouble("baseCalc") + 0d);
						itemJson.put("baseCalc", 0d);

						auxJson.put("impostoDeb", auxJson.getDouble("impostoDeb") + 0d);
						itemJson.put("impostoDeb", 0d);

						auxJson.put("IIouNN", auxJson.getDouble("IIouNN") + cupomJson.getDouble("valorTotal"));
						itemJson.put("IIouNN", cupomJson.getDouble("valorTotal"));
					} else {
						// Taxed codes count the whole line value as base. The tax is added only
						// when one of the two code patterns below matches.
						auxJson.put("baseCalc", auxJson.getDouble("baseCalc") + cupomJson.getDouble("valorTotal"));
						itemJson.put("baseCalc", cupomJson.getDouble("valorTotal"));
	
						// Está tributado.
						if (cupomJson.getString("alq").matches("([0-9]){2}+([a-zA-Z]){1}+([0-9]){4}")) {
							// The code is two digits, one letter and four digits, and its first
							// two characters select the rate in mapSts, which must contain that
							// key. The tax is value × rate / 100, so a 200.00 line at rate 12
							// gives 24.00 on both the item and the group.
							auxJson.put("impostoDeb", auxJson.getDouble("impostoDeb") + (cupomJson.getDouble("valorTotal") * (mapSts.get(cupomJson.getString("alq").substring(0, 2)).getValor().doubleValue() / 100.0) ));
							itemJson.put("impostoDeb", cupomJson.getDouble("valorTotal") * (mapSts.get(cupomJson.getString("alq").substring(0, 2)).getValor().doubleValue() / 100.0) );
						} else if (cupomJson.getString("alq").matches("([a-zA-Z]){4}+([0-9]){2}")) {

							// The code is four letters followed by two digits, and its last two
							// characters select the rate. A 50.00 line at rate 18 adds 9.00 to the
							// group's impostoDeb.
							auxJson.put("impostoDeb",
									auxJson.getDouble("impostoDeb")
											+ cupomJson.getDouble("valorTotal")
											* (mapSts.get(cupomJson.getString("alq")
													.substring(cupomJson.getString("alq").length() - 2,
															cupomJson.getString("alq").length()))
													.getValor().doubleValue() / 100.0));
	
							itemJson.put("impostoDeb",
									cupomJson.getDouble("valorTotal") * (mapSts.get(cupomJson.getString("alq")
											.substring(cupomJson.getString("alq").length() - 2,
													cupomJson.getString("alq").length()))
											.getValor().doubleValue() / 100.0));
						} else {
							// An aliquot that matches neither pattern still adds to base and
							// value, with a zero impostoDeb on the item.
							System.err.println("Não foi possível identificar a alíquota " + cupomJson.getString("alq"));
							itemJson.put("impostoDeb", 0d);
						}
	
						// Zeros are still written so that every item and group carries all five
						// keys. Later code reads them with getDouble, which throws when a key is
						// missing.
						auxJson.put("IIouNN", auxJson.getDouble("IIouNN") + 0d);
						itemJson.put("IIouNN", 0d);
					}

					auxJson.put("outros", auxJson.getDouble("outros") + 0d);
					itemJson.put("outros", 0d);
				}

				// Only coupons that were assigned a group become items. Each one is appended to
				// the group it added its values to.
				auxJson.getJSONArray("itens").put(itemJson);
			} else {
				System.err.println("Alq " + cupomJson.getString("alq") + " Não Aparecerá no relatório!");
			}
		}

		// Empties the caller's list. buscarSaidasEcf does not read it again after this call.
		cupons.clear();

		// The output order is fixed: 5405 first, then 5102.
		saidaEcfJson.put("saidasAgrupadas", new JSONArray());
		saidaEcfJson.getJSONArray("saidasAgrupadas").put(json5405);
		saidaEcfJson.getJSONArray("saidasAgrupadas").put(json5102);
	}
	
	/**
	 * Reads coupon item lines for one store and month between the two dates. Quantity and value
	 * are converted to decimals in SQL before they are read as doubles.
	 */
	private List<ZCupomItemAntigo> buscarCuponsSaidasEcf(Date data1, Date data2, int nLoja, Connection conMysql) throws SQLException {
		List<ZCupomItemAntigo> lista = new ArrayList<ZCupomItemAntigo>();
		
		// The qtd and ValorTotal columns are text. The inner replace drops every '.', and the
		// outer one turns ',' into '.'. So "1.234,56" becomes 1234.56 as decimal(10,2). Only rows
		// whose indCancel is N are read. Placeholders 1 to 3 sit inside the table qualifier, and 4
		// and 5 bound the date.
		var sqlMysql = "select codigo, descricao, cast(replace(replace(qtd,'.',''),',','.') as decimal(10, 2)) as qtd, cast(replace(replace(ValorTotal,'.',''),',','.') as decimal(10, 2)) as valorTotal, Alq from ln?mes??.zcupomitens where data between ? and ? and indCancel like 'N';";
		var stmtMysql = (PreparedStatement) conMysql.prepareStatement(sqlMysql);
		// Placeholder 1 receives the store number for the table qualifier.
		stmtMysql.setInt(1, nLoja);
		// The month comes from data1 only. That is enough because service rejects ranges that
		// cross a month.
		int mes = Integer.valueOf(new SimpleDateFormat("MM").format(data1));
		// The month is always split into two digits for placeholders 2 and 3. For example, 11
		// gives 1 and 1, 10 gives 1 and 0, and 3 gives 0 and 3.
		if(mes > 9) {
			stmtMysql.setInt(2, Integer.valueOf(String.valueOf(mes).substring(0, 1)));
			stmtMysql.setInt(3, Integer.valueOf(String.valueOf(mes).substring(1, 2)));
		} else {
			stmtMysql.setInt(2, 0);
			stmtMysql.setInt(3, mes);
		}
		
		// BETWEEN includes both ends, so coupons dated data1 and data2 are both read.
		stmtMysql.setDate(4, new java.sql.Date(data1.getTime()));
		stmtMysql.setDate(5, new java.sql.Date(data2.getTime()));
		
		var rsMysql = (ResultSet) stmtMysql.executeQuery();
		// Each row becomes one ZCupomItemAntigo. The aliquot is kept as read, and
		// agruparCfopsSaidasEcf trims it.
		while(rsMysql.next()) {
			var zCupom = new ZCupomItemAntigo();
			zCupom.setCodigoBarra(rsMysql.getString("codigo"));
			zCupom.setDescricao(rsMysql.getString("descricao"));
			zCupom.setQtd(rsMysql.getDouble("qtd"));
			zCupom.setValorTotal(rsMysql.getDouble("valorTotal"));
			zCupom.setAlq(rsMysql.getString("Alq"));
			
			lista.add(zCupom);
		}
		rsMysql.close();
		stmtMysql.close();
		
		return lista;
	}

	/**
	 * Rolls the per-CFOP output entries into four labelled groups, adding up the five figures and
	 * collecting their items. It also renames each entry's tax key, which the later subtotal step
	 * depends on.
	 */
	private void agruparCfopsSaidasNotasFiscais(JSONObject saidaNotasFiscaisJson) throws JSONException {
		var venda5102e5405 = new JSONObject().put("cfop", "Venda 5102+5405").put("valorContabil", 0d)
				.put("baseCalc", 0d).put("impostoDeb", 0d).put("IIouNN", 0d).put("outros", 0d)
				.put("itens", new JSONArray());

		var devol5202e6202 = new JSONObject().put("cfop", "Devol 5202+6202").put("valorContabil", 0d)
				.put("baseCalc", 0d).put("impostoDeb", 0d).put("IIouNN", 0d).put("outros", 0d)
				.put("itens", new JSONArray());

		var transf5152 = new JSONObject().put("cfop", "Transf 5152").put("valorContabil", 0d).put("baseCalc", 0d)
				.put("impostoDeb", 0d).put("IIouNN", 0d).put("outros", 0d).put("itens", new JSONArray());

		var json5403 = new JSONObject().put("cfop", "5403").put("valorContabil", 0d).put("baseCalc", 0d)
				.put("impostoDeb", 0d).put("IIouNN", 0d).put("outros", 0d).put("itens", new JSONArray());

		JSONObject auxJson = null;

		for (int i = 0; i < saidaNotasFiscaisJson.getJSONArray("saidas").length(); i++) {
			var cfopJson = saidaNotasFiscaisJson.getJSONArray("saidas").getJSONObject(i);
			// Changes the entry in "saidas" in place. From here on
			// separarSubTotaisSaidasNotasFiscaisETotais finds the tax under "impostoDeb".
			cfopJson.put("impostoDeb", cfopJson.getDouble("impostoCred"));
			cfopJson.remove("impostoCred");

			auxJson = null;

			// 5102 and 5405 share a group, as do 5202 and 6202. 5152 and 5403 each get their own
			// group. Any other output CFOP, such as 6102, is logged and left out.
			if (cfopJson.getString("cfop").equals("5102") || cfopJson.getString("cfop").equals("5405")) {
				auxJson = venda5102e5405;
			} else if (cfopJson.getString("cfop").equals("5202") || cfopJson.getString("cfop").equals("6202")) {
				auxJson = devol5202e6202;
			} else if (cfopJson.getString("cfop").equals("5152")) {
				auxJson = transf5152;
			} else if (cfopJson.getString("cfop").equals("5403")) {
				auxJson = json5403;
			}

			if (auxJson != null) {

				auxJson.put("valorContabil", auxJson.getDouble("valorContabil") + cfopJson.getDouble("valorContabil"));

				auxJson.put("baseCalc", auxJson.getDouble("baseCalc") + cfopJson.getDouble("baseCalc"));

				auxJson.put("impostoDeb", auxJson.getDouble("impostoDeb") + cfopJson.getDouble("impostoDeb"));

				auxJson.put("IIouNN", auxJson.getDouble("IIouNN") + cfopJson.getDouble("IIouNN"));

				auxJson.put("outros", auxJson.getDouble("outros") + cfopJson.getDouble("outros"));

				// The item objects themselves are appended, not copies, so the service's later
				// cfop overwrite changes the same objects.
				for (int j = 0; j < cfopJson.getJSONArray("itens").length(); j++) {
					var itemJson = cfopJson.getJSONArray("itens").getJSONObject(j);

					auxJson.getJSONArray("itens").put(itemJson);
				}
			} else {
				System.err.println("CFOP " + cfopJson.getString("cfop") + " Não Aparecerá no relatório!");
			}
		}

		// The four groups always appear in this order, even when they stay empty at zero.
		saidaNotasFiscaisJson.put("saidasAgrupadas", new JSONArray());
		saidaNotasFiscaisJson.getJSONArray("saidasAgrupadas").put(venda5102e5405);
		saidaNotasFiscaisJson.getJSONArray("saidasAgrupadas").put(devol5202e6202);
		saidaNotasFiscaisJson.getJSONArray("saidasAgrupadas").put(transf5152);
		saidaNotasFiscaisJson.getJSONArray("saidasAgrupadas").put(json5403);
	}

	/**
	 * Adds the three regional subtotals into one totals object. Every entry CFOP starts with 1, 2
	 * or 3, so this equals the sum over all entry CFOPs.
	 */
	private JSONObject setarTotaisEntradas(JSONArray subTotaisEntradas) throws JSONException {
		var totaisJson = new JSONObject();
		totaisJson.put("valorContabil", 0d).put("baseCalc", 0d).put("impostoCred", 0d).put("IIouNN", 0d)
				.put("outros", 0d);

		for (int i = 0; i < subTotaisEntradas.length(); i++) {
			var subTotalJson = subTotaisEntradas.getJSONObject(i);

			totaisJson.put("valorContabil",
					totaisJson.getDouble("valorContabil") + subTotalJson.getDouble("valorContabil"));
			totaisJson.put("baseCalc", totaisJson.getDouble("baseCalc") + subTotalJson.getDouble("baseCalc"));
			totaisJson.put("impostoCred", totaisJson.getDouble("impostoCred") + subTotalJson.getDouble("impostoCred"));
			totaisJson.put("IIouNN", totaisJson.getDouble("IIouNN") + subTotalJson.getDouble("IIouNN"));
			totaisJson.put("outros", totaisJson.getDouble("outros") + subTotalJson.getDouble("outros"));
		}

		return totaisJson;
	}

	/**
	 * Adds into target the five figures of each CFOP whose first character equals prefixoCfop. The
	 * CFOP must be non-empty, which holds for entries because routing already checked the first
	 * digit.
	 */
	private void calcularSubTotaisEntradas(String prefixoCfop, JSONArray cfops, JSONObject target)
			throws JSONException {
		for (int i = 0; i < cfops.length(); i++) {
			var cfopJson = cfops.getJSONObject(i);

			if (cfopJson.getString("cfop").substring(0, 1).equals(prefixoCfop)) {
				target.put("valorContabil", target.getDouble("valorContabil") + cfopJson.getDouble("valorContabil"));
				target.put("baseCalc", target.getDouble("baseCalc") + cfopJson.getDouble("baseCalc"));
				target.put("impostoCred", target.getDouble("impostoCred") + cfopJson.getDouble("impostoCred"));
				target.put("IIouNN", target.getDouble("IIouNN") + cfopJson.getDouble("IIouNN"));
				target.put("outros", target.getDouble("outros") + cfopJson.getDouble("outros"));
			}
		}
	}

	/**
	 * Builds the 1.000, 2.000 and 3.000 subtotals from the first digit of each CFOP and then the
	 * grand total from those three. All are written into entradaJson.
	 */
	private void separarSubTotaisEntradasETotais(JSONObject entradaJson) throws JSONException {
		var subTotaisJson = new JSONArray();

		var doEstadoJson = new JSONObject();
		doEstadoJson.put("nome", "1.000-DO ESTADO:").put("valorContabil", 0d).put("baseCalc", 0d)
				.put("impostoCred", 0d).put("IIouNN", 0d).put("outros", 0d);

		calcularSubTotaisEntradas("1", entradaJson.getJSONArray("entradas"), doEstadoJson);
		subTotaisJson.put(doEstadoJson);

		var outroEstadoJson = new JSONObject();
		outroEstadoJson.put("nome", "2.000-OUTRO ESTADO:").put("valorContabil", 0d).put("baseCalc", 0d)
				.put("impostoCred", 0d).put("IIouNN", 0d).put("outros", 0d);

		calcularSubTotaisEntradas("2", entradaJson.getJSONArray("entradas"), outroEstadoJson);
		subTotaisJson.put(outroEstadoJson);

		var exteriorJson = new JSONObject();
		exteriorJson.put("nome", "3.000-EXTERIOR:").put("valorContabil", 0d).put("baseCalc", 0d)
				.put("impostoCred", 0d).put("IIouNN", 0d).put("outros", 0d);

		calcularSubTotaisEntradas("3", entradaJson.getJSONArray("entradas"), exteriorJson);
		subTotaisJson.put(exteriorJson);

		entradaJson.put("subTotais", subTotaisJson);
		entradaJson.put("totais", setarTotaisEntradas(subTotaisJson));
	}

	/**
	 * Adds an item into the entry for its CFOP, or creates that entry. For example, a 1102 item
	 * worth 100 followed by another 1102 item worth 50 gives one entry with valorContabil 150 and
	 * both items in "itens".
	 */
	private void agrupaPorCfop(JSONArray cfops, JSONObject itemJson) throws JSONException {
		var achou = false;
		var i = 0;
		// Linear search that stops at the first matching entry. An item is therefore counted once,
		// even if duplicate entries exist.
		while (!achou && i < cfops.length()) {
			var cfopJson = cfops.getJSONObject(i);
			i++;

			// The comparison ignores case, and the entry keeps the spelling of the first item that
			// created it.
			if (itemJson.getString("cfop").equalsIgnoreCase(cfopJson.getString("cfop"))) {
				achou = true;
				cfopJson.put("valorContabil",
						cfopJson.getDouble("valorContabil") + itemJson.getDouble("valorContabil"));
				cfopJson.put("baseCalc", cfopJson.getDouble("baseCalc") + itemJson.getDouble("baseCalc"));
				cfopJson.put("impostoCred", cfopJson.getDouble("impostoCred") + itemJson.getDouble("impostoCred"));
				cfopJson.put("IIouNN", cfopJson.getDouble("IIouNN") + itemJson.getDouble("IIouNN"));
				cfopJson.put("outros", cfopJson.getDouble("outros") + itemJson.getDouble("outros"));
				cfopJson.getJSONArray("itens").put(itemJson);
			}
		}

		// A new entry is seeded with this item's own figures, and the item is its first member.
		if (!achou) {
			var cfopJson = new JSONObject();
			cfopJson.put("cfop", itemJson.getString("cfop"));
			cfopJson.put("valorContabil", itemJson.getDouble("valorContabil"));
			cfopJson.put("baseCalc", itemJson.getDouble("baseCalc"));
			cfopJson.put("impostoCred", itemJson.getDouble("impostoCred"));
			cfopJson.put("IIouNN", itemJson.getDouble("IIouNN"));
			cfopJson.put("outros", itemJson.getDouble("outros"));

			cfopJson.put("itens", new JSONArray());
			cfopJson.getJSONArray("itens").put(itemJson);
			cfops.put(cfopJson);
		}
	}

	/**
	 * Sorts the CFOP entries by code, then replaces each entry's items with one merged line per
	 * barcode, sorted by description. The entry objects are changed in place and also returned in
	 * a new array.
	 */
	private JSONArray ordenarCfops(JSONArray cfopsJson) throws JSONException {
		var listCfopsJson = new ArrayList<JSONObject>();
		for (int i = 0; i < cfopsJson.length(); i++) {
			var cfopJson = cfopsJson.getJSONObject(i);
			listCfopsJson.add(cfopJson);
		}

		Collections.sort(listCfopsJson, new Comparator<JSONObject>() {
			private final String KEY_NAME = "cfop";

			@Override
			public int compare(JSONObject a, JSONObject b) {
				var valA = new String();
				var valB = new String();

				try {
					// The cast assumes "cfop" holds a string. If the key is missing, the exception
					// is printed and the empty string is compared instead.
					valA = (String) a.get(KEY_NAME);
					valB = (String) b.get(KEY_NAME);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// A plain string comparison. It works because the codes here are all four digits:
				// "1102" < "1403" < "2102".
				return valA.compareTo(valB);
			}
		});

		// The new array holds the same entry objects, so the item rewrite below is visible through
		// it.
		cfopsJson = new JSONArray();
		for (int i = 0; i < listCfopsJson.size(); i++) {
			var cfopJson = listCfopsJson.get(i);
			cfopsJson.put(cfopJson);
		}

		List<ItemAntigo> listItens = null;

		for (var cfopJson : listCfopsJson) {
			listItens = new ArrayList<ItemAntigo>();
			for (int i = 0; i < cfopJson.getJSONArray("itens").length(); i++) {
				var itemJson = cfopJson.getJSONArray("itens").getJSONObject(i);
				var item = new ItemAntigo();
				item.setCodigoBarra(itemJson.getString("codigoBarra"));
				item.setDescricao(itemJson.getString("descricao"));
				// cfop is copied into ItemAntigo here, but retornoAgrupagentoItens does not carry
				// it over when two lines are merged.
				item.setCfop(itemJson.getString("cfop"));
				item.setQtd(itemJson.getDouble("qtd"));
				item.setValorContabil(itemJson.getDouble("valorContabil"));
				item.setBaseCalculo(itemJson.getDouble("baseCalc"));
				item.setImposto(itemJson.getDouble("impostoCred"));
				item.setIiOuNn(itemJson.getDouble("IIouNN"));
				item.setOutros(itemJson.getDouble("outros"));
				listItens.add(item);
			}

			// Same barcode merge as in buscarSaidasEcf. Each barcode group has at least one item,
			// so get always has a value.
			listItens = listItens.stream().collect(Collectors.groupingBy(i -> i.getCodigoBarra())).entrySet().stream()
					.map(e -> e.getValue().stream().reduce((f1, f2) -> retornoAgrupagentoItens(f1, f2)))
					.map(f -> f.get()).collect(Collectors.toList());

			Collections.sort(listItens, new Comparator<ItemAntigo>() {

				public int compare(ItemAntigo i1, ItemAntigo i2) {
					return (i1.getDescricao().compareTo(i2.getDescricao()));
				}
			});

			// Only "itens" is rebuilt. The entry's totals, summed earlier in agrupaPorCfop, are
			// kept.
			cfopJson.remove("itens");
			cfopJson.put("itens", new JSONArray());

			for (var item : listItens) {
				var itemJson = new JSONObject();
				itemJson.put("codigoBarra", item.getCodigoBarra());
				itemJson.put("descricao", item.getDescricao());
				itemJson.put("qtd", item.getQtd());
				itemJson.put("cfop", item.getCfop());
				itemJson.put("valorContabil", item.getValorContabil());
				itemJson.put("baseCalc", item.getBaseCalculo());
				itemJson.put("impostoCred", item.getImposto());
				itemJson.put("IIouNN", item.getIiOuNn());
				itemJson.put("outros", item.getOutros());

				cfopJson.getJSONArray("itens").put(itemJson);
			}
		}

		return cfopsJson;
	}

	/**
	 * Merges two lines into a new object. Barcode and description come from the first line, and
	 * quantity and the five money figures are added. For example, lines worth 10 and 15 with tax
	 * 1.2 and 1.8 give value 25 and tax 3.0.
	 */
	private ItemAntigo retornoAgrupagentoItens(ItemAntigo i1, ItemAntigo i2) {
		var itemRetorno = new ItemAntigo();
		itemRetorno.setCodigoBarra(i1.getCodigoBarra());
		itemRetorno.setDescricao(i1.getDescricao());

		itemRetorno.setQtd(i1.getQtd() + i2.getQtd());
		itemRetorno.setValorContabil(i1.getValorContabil() + i2.getValorContabil());
		itemRetorno.setBaseCalculo(i1.getBaseCalculo() + i2.getBaseCalculo());
		itemRetorno.setImposto(i1.getImposto() + i2.getImposto());
		itemRetorno.setIiOuNn(i1.getIiOuNn() + i2.getIiOuNn());
		itemRetorno.setOutros(i1.getOutros() + i2.getOutros());

		return itemRetorno;
	}

	/**
	 * Builds the 5.000, 6.000 and 7.000 subtotals from the "saidas" entries and a grand total from
	 * them. It needs the "impostoDeb" key written by agruparCfopsSaidasNotasFiscais.
	 */
	private void separarSubTotaisSaidasNotasFiscaisETotais(JSONObject saidaNotasFiscaisJson) throws JSONException {
		var subTotaisJson = new JSONArray();

		var doEstadoJson = new JSONObject();
		doEstadoJson.put("nome", "5.000-DO ESTADO:").put("valorContabil", 0d).put("baseCalc", 0d)
				.put("impostoDeb", 0d).put("IIouNN", 0d).put("outros", 0d);

		calcularSubTotaisSaidasNotasFiscais("5", saidaNotasFiscaisJson.getJSONArray("saidas"), doEstadoJson);
		subTotaisJson.put(doEstadoJson);

		var outroEstadoJson = new JSONObject();
		outroEstadoJson.put("nome", "6.000-OUTRO ESTADO:").put("valorContabil", 0d).put("baseCalc", 0d)
				.put("impostoDeb", 0d).put("IIouNN", 0d).put("outros", 0d);

		calcularSubTotaisSaidasNotasFiscais("6", saidaNotasFiscaisJson.getJSONArray("saidas"), outroEstadoJson);
		subTotaisJson.put(outroEstadoJson);

		var exteriorJson = new JSONObject();
		exteriorJson.put("nome", "7.000-EXTERIOR:").put("valorContabil", 0d).put("baseCalc", 0d)
				.put("impostoDeb", 0d).put("IIouNN", 0d).put("outros", 0d);

		calcularSubTotaisSaidasNotasFiscais("7", saidaNotasFiscaisJson.getJSONArray("saidas"), exteriorJson);
		subTotaisJson.put(exteriorJson);

		saidaNotasFiscaisJson.put("subTotais", subTotaisJson);
		saidaNotasFiscaisJson.put("totais", setarTotaisSaidasNotasFiscais(subTotaisJson));
	}

	private void calcularSubTotaisSaidasNotasFiscais(String prefixoCfop, JSONArray cfops, JSONObject target)
			throws JSONException {
		for (int i = 0; i < cfops.length(); i++) {
			var cfopJson = cfops.getJSONObject(i);

			// An entry counts only when its first digit matches and its code is one of the grouped
			// outputs. So 6202 goes to 6.000, the 5xxx codes listed go to 5.000, and other codes
			// are left out of every subtotal.
			if (cfopJson.getString("cfop").substring(0, 1).equals(prefixoCfop)
					&& (cfopJson.getString("cfop").equals("5102") || cfopJson.getString("cfop").equals("5405")
							|| cfopJson.getString("cfop").equals("5202")
							|| cfopJson.getString("cfop").equals("5102")
							|| cfopJson.getString("cfop").equals("6202")
							|| cfopJson.getString("cfop").equals("5152")
							|| cfopJson.getString("cfop").equals("5403"))) {
				target.put("valorContabil", target.getDouble("valorContabil") + cfopJson.getDouble("valorContabil"));
				target.put("baseCalc", target.getDouble("baseCalc") + cfopJson.getDouble("baseCalc"));
				target.put("impostoDeb", target.getDouble("impostoDeb") + cfopJson.getDouble("impostoDeb"));
				target.put("IIouNN", target.getDouble("IIouNN") + cfopJson.getDouble("IIouNN"));
				target.put("outros", target.getDouble("outros") + cfopJson.getDouble("outros"));
			}
		}
	}

	/**
	 * Adds the three output subtotals into the grand total stored as "totais".
	 */
	private JSONObject setarTotaisSaidasNotasFiscais(JSONArray subTotaisSaidasNotasFiscais) throws JSONException {
		var totaisJson = new JSONObject();
		totaisJson.put("valorContabil", 0d).put("baseCalc", 0d).put("impostoDeb", 0d).put("IIouNN", 0d)
				.put("outros", 0d);

		for (int i = 0; i < subTotaisSaidasNotasFiscais.length(); i++) {
			var subTotalJson = subTotaisSaidasNotasFiscais.getJSONObject(i);

			totaisJson.put("valorContabil",
					totaisJson.getDouble("valorContabil") + subTotalJson.getDouble("valorContabil"));
			totaisJson.put("baseCalc", totaisJson.getDouble("baseCalc") + subTotalJson.getDouble("baseCalc"));
			totaisJson.put("impostoDeb", totaisJson.getDouble("impostoDeb") + subTotalJson.getDouble("impostoDeb"));
			totaisJson.put("IIouNN", totaisJson.getDouble("IIouNN") + subTotalJson.getDouble("IIouNN"));
			totaisJson.put("outros", totaisJson.getDouble("outros") + subTotalJson.getDouble("outros"));
		}

		return totaisJson;
	}

	private JSONObject setarResumoApuracaoImposto(JSONObject entradaJson, JSONObject saidaNotasFiscaisJson, JSONObject saidaEcfJson) throws JSONException {
		var resumoApuracaoImposto = new JSONObject();

		var debitoImposto = new JSONObject();
		debitoImposto.put("nome", "DÉBITO DO IMPOSTO");

		var porSaidas = new JSONObject();
		porSaidas.put("nome", "001-POR SAIDAS/PRESTAÇÕES COM DÉBITO DO IMPOSTO:");
		
		// The debit starts from the note-based tax total and then adds the impostoDeb of both ECF
		// groups. For example, notes 500 plus ECF 120 and 80 give 700.
		double totalSaidas = saidaNotasFiscaisJson.getJSONObject("totais").getDouble("impostoDeb");

		for(int i = 0; i < saidaEcfJson.getJSONArray("saidasAgrupadas").length(); i++) {
			var saidaAgrupada = saidaEcfJson.getJSONArray("saidasAgrupadas").getJSONObject(i);
			totalSaidas += saidaAgrupada.getDouble("impostoDeb");
		}
		
		porSaidas.put("total", totalSaidas);
		debitoImposto.put("porSaidas", porSaidas);

		var outros = new JSONObject();
		outros.put("nome", "002-OUTROS DÉBITOS:");
		outros.put("total", 0d);
		debitoImposto.put("outros", outros);

		var estornoCreditos = new JSONObject();
		estornoCreditos.put("nome", "003-ESTORNO DE CRÉDITOS:");
		estornoCreditos.put("total", 0d);
		debitoImposto.put("estornoCreditos", estornoCreditos);

		var subTotalDebito = new JSONObject();
		subTotalDebito.put("nome", "004-SUBTOTAL:");
		subTotalDebito.put("total", (porSaidas.getDouble("total") + outros.getDouble("total") + estornoCreditos.getDouble("total")));
		debitoImposto.put("subTotalDebito", subTotalDebito);

		resumoApuracaoImposto.put("debitoImposto", debitoImposto);

		
		
		var creditoImposto = new JSONObject();
		creditoImposto.put("nome", "CRÉDITO DO IMPOSTO");

		var porEntradas = new JSONObject();
		porEntradas.put("nome", "005-POR ENTRADAS/AQUISIÇÕES COM CRÉDITO DO IMPOSTO:");
		// The credit is the sum of impostoCred over every entry CFOP, which matches the entry
		// "totais" computed earlier.
		double totalEntradas = 0;
		for(int i = 0; i < entradaJson.getJSONArray("entradas").length(); i++) {
			var cfopJSONJsonObject = entradaJson.getJSONArray("entradas").getJSONObject(i);
			totalEntradas += cfopJSONJsonObject.getDouble("impostoCred");
		}
		porEntradas.put("total", totalEntradas);
		creditoImposto.put("porEntradas", porEntradas);

		var icmsFronteira = new JSONObject(); // 0
		icmsFronteira.put("nome", "006-ICMS DE FRONTEIRA:");
		icmsFronteira.put("total", 0d);
		creditoImposto.put("icmsFronteira", icmsFronteira);

		var estornoDebitos = new JSONObject(); // 0
		estornoDebitos.put("nome", "007-ESTORNO DE DÉBITOS:");
		estornoDebitos.put("total", 0d);
		creditoImposto.put("estornoDebitos", estornoDebitos);

		var subTotalCredito = new JSONObject();
		subTotalCredito.put("nome", "008-SUBTOTAL:");
		subTotalCredito.put("total", (porEntradas.getDouble("total") + icmsFronteira.getDouble("total") + estornoDebitos.getDouble("total")));
		creditoImposto.put("subTotalCredito", subTotalCredito);

		var saldoCredor = new JSONObject(); // 0
		saldoCredor.put("nome", "009-SALDO CREDOR DO PERÍODO ANTERIOR:");
		saldoCredor.put("total", 0d);
		creditoImposto.put("saldoCredor", saldoCredor);

		var totalCredito = new JSONObject();
		totalCredito.put("nome", "010-TOTAL:");
		totalCredito.put("total", (subTotalCredito.getDouble("total") - saldoCredor.getDouble("total")));
		creditoImposto.put("totalCredito", totalCredito);

		resumoApuracaoImposto.put("creditoImposto", creditoImposto);

		var apuracaoSaldo = new JSONObject();
		apuracaoSaldo.put("nome", "APURAÇÃO SALDO");

		var saldoDevedor = new JSONObject();
		saldoDevedor.put("nome", "011-SALDO DEVEDOR:");
		// Debit minus credit, copied into line 013. A credit-heavy month gives zero here and its
		// excess credit goes to line 014.
		saldoDevedor.put("total", Math.max(subTotalDebito.getDouble("total") - totalCredito.getDouble("total"), 0d));
		apuracaoSaldo.put("saldoDevedor", saldoDevedor);

		var deducoes = new JSONObject(); // 0
		deducoes.put("nome", "012-DEDUÇÕES:");
		deducoes.put("total", 0d);
		apuracaoSaldo.put("deducoes", deducoes);

		var impostoRecolher = new JSONObject();
		impostoRecolher.put("nome", "013-IMPOSTO A RECOLHER:");
		impostoRecolher.put("total", saldoDevedor.getDouble("total"));
		apuracaoSaldo.put("impostoRecolher", impostoRecolher);

		var saldoCredorApuracao = new JSONObject();
		saldoCredorApuracao.put("nome", "014-SALDO CREDOR:");
		saldoCredorApuracao.put("total", Math.max(totalCredito.getDouble("total") - subTotalDebito.getDouble("total"), 0d));
		apuracaoSaldo.put("saldoCredorApuracao", saldoCredorApuracao);

		resumoApuracaoImposto.put("apuracaoSaldo", apuracaoSaldo);

		return resumoApuracaoImposto;
	}
}
