/*
 * Builds a JSON sales report for one store over a date range, grouped by tax rate (alíquota) and
 * then by the selected ECFs. geraRelatorio reads the request, splits the range into months and
 * fetches each month's item rows through buscarTotalVendidoCuponsNoMes, then drops rows from
 * unselected ECFs. It converts the chosen rates with converterAliquotas and sorts rows into them
 * with comparaAliquotaConvertidaComDoCupom. Within each rate and ECF, rows with the same barcode
 * are merged by retornoAgrupamentoCupons and priced at the store's last cost, and sums roll up to
 * ECF, rate and overall totals. service writes the returned object; validation failures and
 * IllegalArgumentException make geraRelatorio write an error JSON itself and return null.
 */
package br.com.cytarex.servlets.relatorios;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.controle.ControlePeriodoRelatorioVendas;
import br.com.cytarex.dao.CustoLojaDAO;
import br.com.cytarex.dao.CustoLojaDAOJDBC;
import br.com.cytarex.dao.StDao2;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.modelo.CustoLoja;
import br.com.cytarex.modelo.MesAno;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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

@WebServlet("/restrict/relatorios/vendasporaliquota")
public class sVendasPorAliquota extends HttpServlet {
	private static final long serialVersionUID = 3390709105949522809L;

	/**
	 * @see HttpServlet#HttpServlet()
	 */
	public sVendasPorAliquota() {
		super();
	}

	/**
	 * @see HttpServlet#service(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	protected void service(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		JSONObject json = geraRelatorio(request, response);
		// null indica que a resposta ja foi escrita (ou houve erro)
		if (json != null) {
			response.getWriter().write(json.toString());
		}
	}

	public JSONObject geraRelatorio(HttpServletRequest request, HttpServletResponse response) {
		Connection conDB = null;
		try {
			// The CORS header and content type are set before any validation, so the error
			// responses written further down carry them too.
			response.addHeader("Access-Control-Allow-Origin", "*");
			response.setContentType("application/json");
			// PARAMETROS PESQUISA
			JSONArray aliquotasJson = new JSONArray(request.getParameter("aliquotas"));
			// Integer.valueOf throws NumberFormatException, a subclass of
			// IllegalArgumentException, on a missing or non-numeric loja, so that case ends in the
			// catch below and its message is returned as JSON.
			Integer nLoja = Integer.valueOf(request.getParameter("loja"));
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			String data1String = request.getParameter("data1");
			String data2String = request.getParameter("data2");
			// ecfsMarcadas holds ECF numbers as strings; they are read with getString and then
			// converted with Integer.valueOf here and in verificaSeCupomVaiParaRelatorio.
			JSONArray ecfsJsonArray = new JSONArray(request.getParameter("ecfsMarcadas"));
			// The rate check runs first, so when both arrays are empty only the rate message is
			// sent.
			if (aliquotasJson.length() < 1) {
				JSONObject retornoJson = new JSONObject();
				retornoJson.put("sucesso", false);
				retornoJson.put("mensagem", "Selecione a(s) alíquota(s)!");
				response.getWriter().write(retornoJson.toString());
				return null;
			} else if (ecfsJsonArray.length() < 1) {
				JSONObject retornoJson = new JSONObject();
				retornoJson.put("sucesso", false);
				retornoJson.put("mensagem", "Selecione a(s) ECF(S)!");
				response.getWriter().write(retornoJson.toString());
				return null;
			}
			SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
			// The date strings are read by fixed positions of dd/MM/yyyy: characters 0-1 are the
			// day, 3-4 the month and 6-9 the year; a shorter string throws
			// StringIndexOutOfBoundsException, which the generic catch turns into a null result.
			int mesInicio = Integer.valueOf(data1String.substring(3, 5));
			int mesFim = Integer.valueOf(data2String.substring(3, 5));
			int anoInicio = Integer.valueOf(data1String.substring(6, 10));
			int anoFim = Integer.valueOf(data2String.substring(6, 10));
			// GERA LISTA DE MESES ENTRE DUAS DATAS
			List<MesAno> listaMeses = new ControlePeriodoRelatorioVendas().geraListaDeDatasParaRelatorio(mesInicio,
					anoInicio, mesFim, anoFim);
			int diaInicio = Integer.valueOf(data1String.substring(0, 2));
			int diaFim = Integer.valueOf(data2String.substring(0, 2));
			// aqui busca no banco de dados do cliente as vendas da loja do
			// periodo escolhido
			List<ZCupomItemAntigo> listaZcupom = new ArrayList<>();
			Date dataInicio = null;
			Date dataFim = null;
			// Each month is queried separately: the first month starts at diaInicio, the last ends
			// at diaFim, months in between run from 01 to 31, and a single-month range uses both
			// days. With three months, index 0 covers diaInicio..31, index 1 covers 01..31 and
			// index 2 covers 01..diaFim. The ECF filter below runs after every month over
			// everything gathered so far, so the final list is the same as filtering once.
			for (int indice = 0; indice < listaMeses.size(); indice++) {
				MesAno mesAno = listaMeses.get(indice);
				if ((indice != 0) && (indice != listaMeses.size() - 1)) {
					dataInicio = sdf.parse("01/" + mesAno.getMes() + "/" + mesAno.getAno());
					dataFim = sdf.parse("31/" + mesAno.getMes() + "/" + mesAno.getAno());
					listaZcupom
							.addAll(buscarTotalVendidoCuponsNoMes(sessionObject, dataInicio, dataFim, nLoja.intValue()));
				} else if ((indice == 0) && (indice != listaMeses.size() - 1)) {
					dataInicio = sdf.parse(diaInicio + "/" + mesAno.getMes() + "/" + mesAno.getAno());
					dataFim = sdf.parse("31/" + mesAno.getMes() + "/" + mesAno.getAno());
					listaZcupom
							.addAll(buscarTotalVendidoCuponsNoMes(sessionObject, dataInicio, dataFim, nLoja.intValue()));
				} else if ((indice != 0) && (indice == listaMeses.size() - 1)) {
					dataInicio = sdf.parse("01/" + mesAno.getMes() + "/" + mesAno.getAno());
					dataFim = sdf.parse(diaFim + "/" + mesAno.getMes() + "/" + mesAno.getAno());
					listaZcupom
							.addAll(buscarTotalVendidoCuponsNoMes(sessionObject, dataInicio, dataFim, nLoja.intValue()));
				} else if ((indice == 0) && (indice == listaMeses.size() - 1)) {
					dataInicio = sdf.parse(diaInicio + "/" + mesAno.getMes() + "/" + mesAno.getAno());
					dataFim = sdf.parse(diaFim + "/" + mesAno.getMes() + "/" + mesAno.getAno());
					listaZcupom
							.addAll(buscarTotalVendidoCuponsNoMes(sessionObject, dataInicio, dataFim, nLoja.intValue()));
				}
				// desconsidera cupons das ecfs que não são selecionadas
				listaZcupom.removeIf(cupom -> verificaSeCupomVaiParaRelatorio(ecfsJsonArray, cupom));
			}
			// This connection is used only for the store cost lookup below; the item queries open
			// their own.
			conDB = (Connection) ConnectionFactory
					.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));
			// CONVERTE AS ALIQUOTAS MARCADAS
			aliquotasJson = converterAliquotas(aliquotasJson, sessionObject);
			// Separa Cupons por aliquotas
			HashMap<String, List<ZCupomItemAntigo>> stCupons = new HashMap<>();
			// primeiro coloca as aliquotas no HashMap
			for (int i = 0; i < aliquotasJson.length(); i++) {
				// Each converted rate gets an empty list keyed by its st code, so a rate with no
				// matching rows still appears in the report with zero totals.
				stCupons.put(aliquotasJson.getJSONObject(i).getString("st"), new ArrayList<ZCupomItemAntigo>());
			} // para cada aliquota um array
				// depois coloca os cupons de cada aliquota
			for (ZCupomItemAntigo cupom : listaZcupom) {
				for (int i = 0; i < aliquotasJson.length(); i++) {
					JSONObject aliquotaJson = aliquotasJson.getJSONObject(i);
					// One row may match several rates and is then added to each of them; rows
					// matching none are left out of the report.
					if (comparaAliquotaConvertidaComDoCupom(aliquotaJson, cupom.getAlq())) {
						stCupons.get(aliquotaJson.get("st")).add(cupom);
					}
				}
			}
			// CRIA JSON COM ARRAY DE ECFS E ADICIONA AO ARRAY DE props
			// DE aliquotasJson
			for (int i = 0; i < aliquotasJson.length(); i++) {
				JSONObject aliquotaJson = aliquotasJson.getJSONObject(i);
				// Every selected ECF gets an entry under every rate, even when it sold nothing
				// there, so its totals come out as 0.
				aliquotaJson.put("ecfs", new JSONArray());
				for (int j = 0; j < ecfsJsonArray.length(); j++) {
					int necf = Integer.valueOf(ecfsJsonArray.getString(j));
					JSONObject ecfJson = new JSONObject();
					ecfJson.put("necf", necf);
					ecfJson.put("cupons", new JSONArray());
					aliquotaJson.getJSONArray("ecfs").put(ecfJson);
				}
			}
			// aqui precisa colocar os cupons nas ecfs de cada aliquota (Json)
			CustoLojaDAO custoLojaDAO = new CustoLojaDAOJDBC(conDB);
			// Map from barcode to the store's cost record, used to price each merged item at the
			// last cost.
			Map<String, CustoLoja> custosLoja = custoLojaDAO.mapeiaComCodigoBarrasPorLoja(nLoja);
			for (int i = 0; i < aliquotasJson.length(); i++) {
				JSONObject aliquotaJson = aliquotasJson.getJSONObject(i);
				List<ZCupomItemAntigo> cuponsAliquota = stCupons.get(aliquotaJson.get("st"));

				for (int j = 0; j < aliquotaJson.getJSONArray("ecfs").length(); j++) {
					// este json... objeto 'ecf' possui o props necf
					JSONObject ecfJson = aliquotaJson.getJSONArray("ecfs").getJSONObject(j);
					// aqui filtra cupons pela ecf
					List<ZCupomItemAntigo> cuponsAliquotaEcf = new ArrayList<>();
					for (ZCupomItemAntigo cupom : cuponsAliquota) {
						// Rows are split per ECF here because the barcode grouping below must not
						// mix ECFs.
						if (ecfJson.getInt("necf") == cupom.getNecf()) {
							cuponsAliquotaEcf.add(cupom);
						}
					}
					// agrupa cupons repetidos
					cuponsAliquotaEcf = cuponsAliquotaEcf.stream()
							.collect(Collectors.groupingBy(z -> z.getCodigoBarra())).entrySet().stream()
							.map(e -> e.getValue().stream().reduce((f1, f2) -> retornoAgrupamentoCupons(f1, f2)))
							.map(f -> f.get()).collect(Collectors.toList());
					// Rows were grouped by barcode and reduced pairwise, so each barcode appears
					// once per rate and ECF; every group has at least one row, so the reduce
					// always yields a value. Two rows with qtd 2 and 3 become one with qtd 5.
					for (ZCupomItemAntigo cupom : cuponsAliquotaEcf) {
						// The JSONObject bean constructor builds keys from the getters, which is
						// where "codigoBarra", "valorTotal" and "custo" read further down come
						// from.
						JSONObject itemJson = new JSONObject(cupom);
						CustoLoja custoLoja = custosLoja.get(itemJson.getString("codigoBarra"));
						// Last cost is the unit cost times the merged quantity, or 0 when the
						// barcode has no cost record: a unit cost of 2.5 with qtd 4 gives 10.0.
						itemJson.put("custoUltimoCusto",
								((custoLoja != null ? custoLoja.getCusto() : 0d) * cupom.getQtd()));
						ecfJson.getJSONArray("cupons").put(itemJson);
					}
				}
			}

			// aqui totaliza os valores por ecf, por aliquota e geral
			double totalVendidoGeral = 0;
			double custoTotalGeral = 0;
			double custoTotalGeralUltimoCusto = 0;
			for (int i = 0; i < aliquotasJson.length(); i++) {
				JSONObject aliquotaJson = aliquotasJson.getJSONObject(i);
				double totalVendidoAliquota = 0;
				double custoTotalAliquota = 0;
				double custoTotalAliquotaUltimoCusto = 0;
				for (int j = 0; j < aliquotaJson.getJSONArray("ecfs").length(); j++) {
					JSONObject ecfJson = aliquotaJson.getJSONArray("ecfs").getJSONObject(j);
					double totalVendidoEcf = 0;
					double custoTotalEcf = 0;
					double custoTotalEcfUltimoCusto = 0;
					for (int k = 0; k < ecfJson.getJSONArray("cupons").length(); k++) {
						JSONObject cupomJson = ecfJson.getJSONArray("cupons").getJSONObject(k);
						// "custo" here is the merged sum of the custoNota column, kept apart from
						// the last-cost figure.
						totalVendidoEcf += cupomJson.getDouble("valorTotal");
						custoTotalEcf += cupomJson.getDouble("custo");
						custoTotalEcfUltimoCusto += cupomJson.getDouble("custoUltimoCusto");
					}
					ecfJson.put("valorTotal", totalVendidoEcf);
					ecfJson.put("custoTotal", custoTotalEcf);
					ecfJson.put("custoUltimoCusto", custoTotalEcfUltimoCusto);
					totalVendidoAliquota += totalVendidoEcf;
					custoTotalAliquota += custoTotalEcf;
					custoTotalAliquotaUltimoCusto += custoTotalEcfUltimoCusto;
				}
				aliquotaJson.put("valorTotal", totalVendidoAliquota);
				aliquotaJson.put("custoTotal", custoTotalAliquota);
				aliquotaJson.put("custoTotalUltimoCusto", custoTotalAliquotaUltimoCusto);
				totalVendidoGeral += totalVendidoAliquota;
				custoTotalGeral += custoTotalAliquota;
				custoTotalGeralUltimoCusto += custoTotalAliquotaUltimoCusto;
			}
			// copia st, label e necf para as ecfs e seus cupons
			for (int i = 0; i < aliquotasJson.length(); i++) {
				JSONObject aliquotaJson = aliquotasJson.getJSONObject(i);
				for (int j = 0; j < aliquotaJson.getJSONArray("ecfs").length(); j++) {
					JSONObject ecfJson = aliquotaJson.getJSONArray("ecfs").getJSONObject(j);
					// The rate's st and label are copied down so each ECF and item object can be
					// read on its own.
					ecfJson.put("st", aliquotaJson.getString("st"));
					ecfJson.put("label", aliquotaJson.getString("label"));
					for (int k = 0; k < ecfJson.getJSONArray("cupons").length(); k++) {
						JSONObject cupomJson = ecfJson.getJSONArray("cupons").getJSONObject(k);
						cupomJson.put("st", aliquotaJson.getString("st"));
						cupomJson.put("label", aliquotaJson.getString("label"));
						// The merged items built by retornoAgrupamentoCupons carry no ECF number,
						// so necf is restored from the enclosing ECF.
						cupomJson.put("necf", ecfJson.getInt("necf"));
					}
				}
			}
			// The header echoes the raw date strings as received, not the parsed dates.
			JSONObject cabecalhoJson = new JSONObject();
			cabecalhoJson.put("valorTotal", totalVendidoGeral);
			cabecalhoJson.put("custoTotal", custoTotalGeral);
			cabecalhoJson.put("custoTotalUltimoCusto", custoTotalGeralUltimoCusto);
			cabecalhoJson.put("data1", data1String);
			cabecalhoJson.put("data2", data2String);
			JSONObject retornoJson = new JSONObject();
			JSONObject dadosJson = new JSONObject();
			dadosJson.put("aliquotas", aliquotasJson);
			dadosJson.put("cabecalho", cabecalhoJson);
			retornoJson.put("sucesso", true);
			retornoJson.put("dados", dadosJson);
			retornoJson.put("loja", new LojaUtils().buscarLojaJson(nLoja, sessionObject));
			return retornoJson;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			try {
				JSONObject retornoJson = new JSONObject();
				retornoJson.put("sucesso", false);
				retornoJson.put("mensagem", e.getMessage());
				response.getWriter().write(retornoJson.toString());
				return null;
			} catch (Exception exception) {
				System.err.println("Erro de JSON em " + this.getClass());
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				conDB.close();
			} catch (Exception e) {
				System.err
						.println("Erro no fechamento da conexão com banco de dados do cliente em " + this.getClass());
			}
		}
	}

	/**
	 * Returns true when the row's ECF is not among the selected ones, which is what removeIf needs
	 * to drop it: with selected ["1","3"], a row with necf 2 gives true and is removed. A
	 * JSONException is rethrown unchecked so it can escape the lambda.
	 */
	private boolean verificaSeCupomVaiParaRelatorio(final JSONArray ecfsJson, final ZCupomItemAntigo cupom) {
		try {
			boolean retorno = true;
			for (int i = 0; i < ecfsJson.length(); i++) {
				int necf = Integer.valueOf(ecfsJson.getString(i));
				if (necf == cupom.getNecf()) {
					retorno = false;
					break;
				}
			}
			return retorno;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	/**
	 * Returns true as soon as any entry of possiveisValoresNoCupom is found as a substring of the
	 * row's alq, and false when none is. Entries made only of digits and entries without a dot are
	 * searched as they are; entries with a dot are first reduced to their integer part.
	 */
	private boolean comparaAliquotaConvertidaComDoCupom(final JSONObject aliquotaConvertida, final String aliquotaCupom)
			throws JSONException {
		for (int i = 0; i < aliquotaConvertida.getJSONArray("possiveisValoresNoCupom").length(); i++) {
			String possivelValor = aliquotaConvertida.getJSONArray("possiveisValoresNoCupom").get(i).toString();
			/*
			 * alíquota valor pode ser: F: 100, F1: 53, N1: 53, I1: 54, T12H2:
			 * 18.00
			 */
			if (possivelValor.matches("\\d+")) {
				// dessa forma eu trato valores 100 e 53
				if (aliquotaCupom.contains(possivelValor)) {
					return true;
				}
			} else if (possivelValor.contains(".")) {
				// e dessa forma trato valores como '18.00'
				// aqui extrai os números antes do .
				// e converte valor para string (ja com zero a esquerda)
				possivelValor = Integer.valueOf(possivelValor.substring(0, possivelValor.indexOf("."))) < 10
						? new StringBuilder("0")
								.append(Integer.valueOf(possivelValor.substring(0, possivelValor.indexOf(".")))
										.toString())
								.toString()
						: (Integer.valueOf(possivelValor.substring(0, possivelValor.indexOf("."))).toString());
				// By here a decimal entry has been reduced to a two-digit integer string: "18.00"
				// becomes "18" and "7.00" becomes "07".
				if (aliquotaCupom.contains(possivelValor)) {
					return true;
				}
			} else {
				// no ultimo caso se a aliquota não possui . ou é dentro de
				// parenteses, então é 'T', 'S', 'Q'...
				if (aliquotaCupom.contains(possivelValor)) {
					return true;
				}
			}
		}
		return false;
	}

	private List<ZCupomItemAntigo> buscarTotalVendidoCuponsNoMes(final SessionObject sessionObject, Date dataInicio,
			Date dataFim, int nLoja) throws SQLException, ParseException, ConnectionException {
		// The table name holds three placeholders: the store number and the two month digits, so
		// each call reads a single month's table chosen by dataInicio. qtd and valorTotal are
		// stored as text with '.' for thousands and ',' for decimals, so "1.234,56" becomes
		// "1234.56" before the cast. Rows with indCancel other than 'N' are excluded.
		String sqlMysql = "select codigo, descricao, cast(replace(replace(qtd,'.',''),',','.') as decimal(10, 3)) as qtd, cast(replace(replace(valorTotal,'.',''),',','.') as decimal(10, 2)) as total, custo as custoNota, alq, necf from ln?mes??.zcupomitens z where indCancel = 'N' and data between ? and ?;";
		// BANCO DE DADOS DOS CLIENTES
		Connection conMysql = (Connection) ConnectionFactory
				.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));
		// This opens its own connection, separate from conDB in geraRelatorio, and closes it at
		// the end, even when an exception is thrown.
		try {
		PreparedStatement stmtMysql = (PreparedStatement) conMysql.prepareStatement(sqlMysql);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String dataStringAmericana = sdf.format(dataInicio);
		stmtMysql.setInt(1, nLoja);
		// Characters 5 and 6 of yyyy-MM-dd are the two month digits, bound one at a time so a
		// leading zero stays: month 03 binds 0 and then 3.
		stmtMysql.setInt(2, Integer.valueOf(dataStringAmericana.substring(5, 6)));
		stmtMysql.setInt(3, Integer.valueOf(dataStringAmericana.substring(6, 7)));
		stmtMysql.setDate(4, new java.sql.Date(dataInicio.getTime()));
		stmtMysql.setDate(5, new java.sql.Date(dataFim.getTime()));
		ResultSet rsMysql = (ResultSet) stmtMysql.executeQuery();
		// preenche lista de cupons
		List<ZCupomItemAntigo> lista = new ArrayList<>();
		while (rsMysql.next()) {
			ZCupomItemAntigo ZCupom = new ZCupomItemAntigo();
			ZCupom.setCodigoBarra(rsMysql.getString("codigo"));
			ZCupom.setDescricao(rsMysql.getString("descricao"));
			ZCupom.setQtd(rsMysql.getDouble("qtd"));
			ZCupom.setValorTotal(rsMysql.getDouble("total"));
			ZCupom.setCusto(rsMysql.getDouble("custoNota"));
			ZCupom.setAlq(rsMysql.getString("alq"));
			ZCupom.setNecf(rsMysql.getInt("nECF"));
			lista.add(ZCupom);
		}
		rsMysql.close();
		stmtMysql.close();
		return lista;
		} finally {
			conMysql.close();
		}
	}

	/**
	 * Builds a new array from the selected rates rather than changing the input: each st is looked
	 * up in the StDao2 map, and an unknown st throws IllegalArgumentException, whose message
	 * reaches the client. Each output object holds label (from descricao), st, valor and
	 * possiveisValoresNoCupom. That list starts with the st code, followed by I1, F1 or N1 for II,
	 * FF or NN, or by the rate's valor otherwise.
	 */
	private JSONArray converterAliquotas(JSONArray aliquotasJson, final SessionObject sessionObject)
			throws JSONException {
		Map<String, St> mapSts = new StDao2().listar(sessionObject);
		JSONArray aliquotasConvertidas = new JSONArray();
		for (int i = 0; i < aliquotasJson.length(); i++) {
			JSONObject aliquotaSelecionadaJson = aliquotasJson.getJSONObject(i);
			St st = mapSts.get(aliquotaSelecionadaJson.getString("st"));
			JSONObject aliquotaConvertidaJson = new JSONObject();
			if (st == null) {
				throw new IllegalArgumentException(
						"Não foi possível localizar a alíquota " + aliquotaSelecionadaJson.getString("st"));
			}
			aliquotaConvertidaJson.put("label", aliquotaSelecionadaJson.getString("descricao"));
			aliquotaConvertidaJson.put("st", st.getSt());
			aliquotaConvertidaJson.put("valor", st.getValor());
			aliquotaConvertidaJson.put("possiveisValoresNoCupom", new JSONArray());
			aliquotaConvertidaJson.getJSONArray("possiveisValoresNoCupom").put(st.getSt());
			switch (aliquotaSelecionadaJson.getString("st")) {
			case "II":
				aliquotaConvertidaJson.getJSONArray("possiveisValoresNoCupom").put("I1");
				break;
			case "FF":
				aliquotaConvertidaJson.getJSONArray("possiveisValoresNoCupom").put("F1");
				break;
			case "NN":
				aliquotaConvertidaJson.getJSONArray("possiveisValoresNoCupom").put("N1");
				break;
			default:
				aliquotaConvertidaJson.getJSONArray("possiveisValoresNoCupom").put(st.getValor());
				break;
			}
			aliquotasConvertidas.put(aliquotaConvertidaJson);
		}
		return aliquotasConvertidas;
	}

	/**
	 * Merges two rows of the same barcode by adding qtd, valorTotal and custo; barcode,
	 * description and alq come from f1, and necf is not set. Rows with qtd 1 and 2 and totals 3.0
	 * and 6.0 give qtd 3 and total 9.0.
	 */
	private ZCupomItemAntigo retornoAgrupamentoCupons(final ZCupomItemAntigo f1, final ZCupomItemAntigo f2) {
		ZCupomItemAntigo cupomRetorno = new ZCupomItemAntigo();
		cupomRetorno.setCodigoBarra(f1.getCodigoBarra());
		cupomRetorno.setDescricao(f1.getDescricao());
		cupomRetorno.setQtd(f1.getQtd() + f2.getQtd());
		cupomRetorno.setValorTotal(f1.getValorTotal() + f2.getValorTotal());
		cupomRetorno.setCusto(f1.getCusto() + f2.getCusto());
		cupomRetorno.setAlq(f1.getAlq());
		return cupomRetorno;
	}
}
