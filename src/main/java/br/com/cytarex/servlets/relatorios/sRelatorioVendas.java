/*
 * Builds a monthly sales report as JSON for a list of stores. service reads the store numbers and
 * a month range, creates one JSON object per store and gives each a "periodo" array of months. It
 * then loads each month's sales from the database and runs a chain of methods that each add keys
 * to that same shared JSON tree. Order matters: period totals must exist before growth, store
 * totals and payment-form shares are computed. When comparacao is set, the previous-year periods
 * are created, loaded and summed before growth against them is computed. Any exception thrown
 * inside service ends as a 400 response carrying its message.
 */
package br.com.cytarex.servlets.relatorios;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.controle.ControlePeriodoRelatorioVendas;
import br.com.cytarex.dao.VendaDaoAntigo;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.modelo.MesAno;
import br.com.cytarex.modelo.VendaAntigo;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.LojaUtils;
import br.com.cytarex.utils.SessionObject;

import com.mysql.jdbc.Connection;

import java.io.IOException;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@WebServlet(value = "/restrict/relatorios/relatoriovendas")
public class sRelatorioVendas extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/**
	 * Overriding service means every HTTP method gets the same handling. It expects the parameters
	 * data1 and data2 as "MM/yyyy", comparacao, and nLojas as JSON array text of store numbers
	 * such as "[1,3]".
	 */
	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			System.out.println("Chamou sRelatorioVendas");
			response.addHeader("Access-Control-Allow-Origin", "*");
			SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
			String dataBruta1 = request.getParameter("data1");
			String dataBruta2 = request.getParameter("data2");
			// Boolean.valueOf is true only for "true" in any letter case, so a missing parameter
			// turns the comparison off.
			boolean comparacao = Boolean.valueOf(request.getParameter("comparacao"));
			// Malformed or missing nLojas text makes the JSONArray constructor throw, which ends
			// in the 400 response.
			JSONArray nLojasJSONArray = new JSONArray(request.getParameter("nLojas"));
			response.setContentType("application/json");
			// The store objects are built before the dates are checked, so store lookup runs even
			// when the dates are later rejected.
			JSONArray arrayJSONPrincipal = criaJSONArrayDeLojas(nLojasJSONArray, sessionObject);

			SimpleDateFormat sdf = new SimpleDateFormat("MM/yyyy");
			// Both dates must be "MM/yyyy": the substrings at 0-2 and 3-7 assume a two-digit
			// month, so "3/2019" gives the wrong year. Any failure here, including a null
			// parameter, drops into the outer catch, which answers 400 with the message.
			if (sdf.parse(dataBruta1).after(sdf.parse(dataBruta2))
					|| Integer.valueOf(dataBruta1.substring(3, 7)) > 2020
					|| Integer.valueOf(dataBruta2.substring(3, 7)) > 2020) {
				throw new Exception("Data 1 não pode ser maior que Data 2 ou Anos não podem ser maior que 2020!");
			}
			// The month and year are cut from both dates, so "03/2019" to "05/2019" passes 3,
			// 2019, 5, 2019 to the period generator.
			List<MesAno> periodoRelatorio = new ControlePeriodoRelatorioVendas().geraListaDeDatasParaRelatorio(Integer
					.valueOf(dataBruta1.substring(0, 2)), Integer.valueOf(dataBruta1.substring(3, 7)), Integer
					.valueOf(dataBruta2.substring(0, 2)), Integer.valueOf(dataBruta2.substring(3, 7)));
			setarPeriodoRelatorio(arrayJSONPrincipal, periodoRelatorio);

			// Clearing is harmless here because setarPeriodoRelatorio already copied every MesAno
			// into new JSONObjects.
			periodoRelatorio.clear();

			// The first store loading step runs first, and each later step reads keys written by
			// the one before it, so this order must be kept.
			setarVendasParaCadaLojaECadaPeriodo(sessionObject, arrayJSONPrincipal);
			calculaTotalCadaPeriodo(arrayJSONPrincipal);
			calculaCrescimentoPorPeriodo(arrayJSONPrincipal);
			calculaTotalArrecadado(arrayJSONPrincipal);
			calculaCrescimentoGeral(arrayJSONPrincipal);
			calculaTotaisFormasPorLoja(arrayJSONPrincipal);

			// The comparison steps compare against "totalVendido" on the current periods, so they
			// must follow calculaTotalCadaPeriodo.
			if (comparacao) {
				gerarPeriodosDeAnoAnterior(arrayJSONPrincipal);
				setarVendasDeMesmoPeriodoAnoPassado(sessionObject, arrayJSONPrincipal);
				calculaTotalCadaPeriodoAnoPassado(arrayJSONPrincipal);
				calculaCrescimentoComRelacaoPeriodoAnoPassado(arrayJSONPrincipal);
			}

			// With an empty nLojas array getJSONObject(0) throws JSONException, so an empty store
			// list ends as a 400 rather than as "[]".
			System.out.println(arrayJSONPrincipal.getJSONObject(0).toString());
			response.getWriter().write(arrayJSONPrincipal.toString());
		} catch (Exception e) {
			e.printStackTrace();
			// sendError may only be called before the response is committed, and it would throw
			// IllegalStateException after that.
			if (!response.isCommitted()) {
				response.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
			}
		}
	}

	/**
	 * Groups every sale of a store, across all its periods, by its "forma" text, sums "valor" per
	 * group and adds each group's share of the store's "totalArrecadado". It therefore needs
	 * calculaTotalArrecadado to have run. For example, forms A = 30 and B = 70 in a store
	 * totalling 100 give porcentagem 30 and 70.
	 */
	private void calculaTotaisFormasPorLoja(JSONArray lojasJson) throws JSONException {
		// faz para cada lojaJSON (este Método é responsável por colocar um array em cada lojaJSON encontrado no parâmetro)
		for (int indiceLoja = 0; indiceLoja < lojasJson.length(); indiceLoja++) {
			JSONObject lojaJson = lojasJson.getJSONObject(indiceLoja);
			double totalArrecadadoLoja = lojaJson.getDouble("totalArrecadado");
			JSONArray totaisFormas = new JSONArray();
			// em cada periodo da loja JSON
			for (int indicePeriodo = 0; indicePeriodo < lojaJson.getJSONArray("periodo").length(); indicePeriodo++) {
				JSONObject periodoJson = lojaJson.getJSONArray("periodo").getJSONObject(indicePeriodo);
				int indiceVenda = 0;
				while (indiceVenda < periodoJson.getJSONArray("vendas").length()) { // em cada venda no periodoJSON
					JSONObject vendaJson = periodoJson.getJSONArray("vendas").getJSONObject(indiceVenda);
					boolean encontrouForma = false;
					// Totals are searched linearly with an exact string match, so forms that
					// differ only in letter case form separate groups.
					for (int indiceTotal = 0; indiceTotal < totaisFormas.length(); indiceTotal++) {
						JSONObject totalFormaJson = totaisFormas.getJSONObject(indiceTotal);
						if (vendaJson.getString("forma").equals(totalFormaJson.getString("forma"))) { // totalJSON já existe no array de totaisFormas
							encontrouForma = true;
							totalFormaJson.put("valor", totalFormaJson.getDouble("valor") + vendaJson.getDouble("valor"));
						}
					}
					if (!encontrouForma) { // não encontrou forma no array totaisFormas
						JSONObject formaJson = new JSONObject();
						formaJson.put("forma", vendaJson.getString("forma"));
						formaJson.put("valor", vendaJson.getDouble("valor"));
						totaisFormas.put(formaJson);
					}
					indiceVenda++;
				}
			}
			// acrescentar porcentagem para cada totalForma
			for (int indice = 0; indice < totaisFormas.length(); indice++) {
				JSONObject totalForma = totaisFormas.getJSONObject(indice);
				// A zero store total gives NaN or Infinity, which org.json's put rejects with
				// JSONException, so the catch stores 0 instead.
				try {
					totalForma.put("porcentagem", (totalForma.getDouble("valor") * 100) / totalArrecadadoLoja);
				} catch (Exception e) {
					totalForma.put("porcentagem", (double) 0);
				}
			}
			lojaJson.put("totaisFormas", totaisFormas);
		}
	}

	/**
	 * Growth of each period against the same month one year earlier is computed as current * 100 /
	 * previous - 100. For example, 150 against 120 gives 25.0000.
	 */
	private void calculaCrescimentoComRelacaoPeriodoAnoPassado(JSONArray arrayJSONPrincipal)
			throws JSONException {
		double crescimento = 0;
		DecimalFormat df = new DecimalFormat("0.0000");
		for (int indiceListaLojas = 0; indiceListaLojas < arrayJSONPrincipal.length(); indiceListaLojas++) {
			JSONObject loja = arrayJSONPrincipal.getJSONObject(indiceListaLojas);
			for (int indicePeriodo = 0; indicePeriodo < loja.getJSONArray("periodo").length(); indicePeriodo++) {
				JSONObject periodo = loja.getJSONArray("periodo").getJSONObject(indicePeriodo);
				crescimento = ((periodo.getDouble("totalVendido") * 100)
						/ periodo.getJSONObject("periodoAnoPassado").getDouble("totalVendido") - 100);
				// A previous-year total of 0 yields NaN or Infinity, so the key then holds a text
				// marker instead of a number. DecimalFormat uses the default locale, so the
				// decimal separator may be a comma.
				if (Double.isNaN(crescimento) || Double.isInfinite(crescimento)) {
					periodo.put("crescimentoRelacaoAnoPassado", "Indetermindado");
				} else {
					periodo.put("crescimentoRelacaoAnoPassado", df.format(crescimento));
				}
			}
		}
	}

	/**
	 * Sums "valor" of each previous-year period into its own "totalVendido", like
	 * calculaTotalCadaPeriodo but without per-sale percentages.
	 */
	private void calculaTotalCadaPeriodoAnoPassado(JSONArray arrayJSONPrincipal) throws JSONException {
		double totalVendido = 0;
		for (int i = 0; i < arrayJSONPrincipal.length(); i++) {
			JSONObject lojaJson = arrayJSONPrincipal.getJSONObject(i);

			for (int indicePeriodo = 0; indicePeriodo < lojaJson.getJSONArray("periodo").length(); indicePeriodo++) {
				JSONObject periodoAnoPassado = lojaJson.getJSONArray("periodo").getJSONObject(indicePeriodo)
						.getJSONObject("periodoAnoPassado");
				totalVendido = 0;
				for (int indiceVenda = 0; indiceVenda < periodoAnoPassado.getJSONArray("vendas").length(); indiceVenda++) {
					JSONObject venda = periodoAnoPassado.getJSONArray("vendas").getJSONObject(indiceVenda);
					try {
						// getDouble throws when "valor" is missing or not numeric, and that sale
						// then counts as 0.
						totalVendido += venda.getDouble("valor");
					} catch (Exception e) {
						System.err.println("Erro no cálculo de totalVendido em cada período!");
						totalVendido += 0;
					}
				}
				periodoAnoPassado.put("totalVendido", totalVendido);
			}
		}
	}

	/**
	 * Unlike the current-period loader, this lets exceptions reach service(), and the connection
	 * is closed whether or not the queries succeed.
	 */
	private void setarVendasDeMesmoPeriodoAnoPassado(SessionObject sessionObject, JSONArray arrayJSONPrincipal)
			throws JSONException, SQLException, ConnectionException {
		// A single connection serves every store and period query made below.
		VendaDaoAntigo daoVendas = new VendaDaoAntigo();
		Connection conMysql = (Connection) ConnectionFactory.getDBConnection(Configuration
				.getClientDBConf(sessionObject.getEmpresa(), "vendas"));
		try {
		for (int indiceLoja = 0; indiceLoja < arrayJSONPrincipal.length(); indiceLoja++) {
			JSONObject lojaJson = arrayJSONPrincipal.getJSONObject(indiceLoja);
			for (int indicePeriodo = 0; indicePeriodo < lojaJson.getJSONArray("periodo").length(); indicePeriodo++) {
				JSONObject periodoAnterior = lojaJson.getJSONArray("periodo").getJSONObject(indicePeriodo)
						.getJSONObject("periodoAnoPassado");
				// traz todas as vendas daquele mês daquela loja e coloca no JSON em variável "vendas" dentro de cada período
				List<VendaAntigo> vendas = daoVendas.buscaTotaisVendasDoMes(lojaJson.getInt("nLoja"), periodoAnterior
						.getInt("mes"), periodoAnterior.getInt("ano"), conMysql);
				JSONArray vendasJson = new JSONArray();
				for (VendaAntigo venda : vendas) {
					// The JSONObject bean constructor turns public getters into keys, and getClass
					// produces a "class" entry, which is dropped here.
					JSONObject vendaJson = new JSONObject(venda);
					vendaJson.remove("class");
					vendasJson.put(vendaJson);
				}
				periodoAnterior.put("vendas", vendasJson);
				vendas.clear();
			}
		}
		} finally {
			conMysql.close();
		}
	}

	/**
	 * Nests a previous-year copy under each period, keeping the month and subtracting one from the
	 * year, so mes 3 ano 2019 becomes mes 3 ano 2018. The next comparison step reads mes and ano
	 * from this object.
	 */
	private void gerarPeriodosDeAnoAnterior(JSONArray arrayJSONPrincipal) throws JSONException {
		for (int indiceListaLojas = 0; indiceListaLojas < arrayJSONPrincipal.length(); indiceListaLojas++) {
			JSONObject loja = arrayJSONPrincipal.getJSONObject(indiceListaLojas);
			for (int indicePeriodo = 0; indicePeriodo < loja.getJSONArray("periodo").length(); indicePeriodo++) {
				JSONObject periodo = loja.getJSONArray("periodo").getJSONObject(indicePeriodo);
				JSONObject periodoAnoPassado = new JSONObject();
				periodoAnoPassado.put("ano", periodo.getInt("ano") - 1);
				periodoAnoPassado.put("nomeMes", periodo.getString("nomeMes"));
				periodoAnoPassado.put("mes", periodo.getInt("mes"));
				periodo.put("periodoAnoPassado", periodoAnoPassado);
			}
		}
	}

	/**
	 * Growth for each store runs from its earliest period with sales to its last period. With
	 * totals 0, 80 and 120, the start is 80 and the end is 120, giving 50.0000. The last period is
	 * used even when it is 0, which gives -100.0000.
	 */
	private void calculaCrescimentoGeral(JSONArray arrayJSONPrincipal) throws JSONException {
		double totalVendidoInicial = 0;
		double totalVendidoFinal = 0;
		double crescimento = 0;
		for (int i = 0; i < arrayJSONPrincipal.length(); i++) {
			JSONObject lojaJSON = arrayJSONPrincipal.getJSONObject(i);
			// percorre de trás para frente para ficar com o primeiro período que teve vendas
			for (int k = lojaJSON.getJSONArray("periodo").length() - 1; k >= 0; k--) {
				JSONObject periodoJSON = lojaJSON.getJSONArray("periodo").getJSONObject(k);
				if (periodoJSON.getDouble("totalVendido") > 0) {
					totalVendidoInicial = periodoJSON.getDouble("totalVendido");
				}
			}
			JSONObject periodoJSON = lojaJSON.getJSONArray("periodo").getJSONObject(
					lojaJSON.getJSONArray("periodo").length() - 1);
			totalVendidoFinal = periodoJSON.getDouble("totalVendido");

			crescimento = totalVendidoFinal * 100 / totalVendidoInicial - 100;
			lojaJSON.put("crescimentoGeral", new DecimalFormat("0.0000").format(crescimento));
			crescimento = 0;
			// Resetting per store keeps a store with no positive period from reusing the previous
			// store's starting total.
			totalVendidoInicial = 0;
			totalVendidoFinal = 0;
		}
	}

	/**
	 * Adds up the "totalVendido" of every period into the store's "totalArrecadado", so it must
	 * follow calculaTotalCadaPeriodo.
	 */
	private void calculaTotalArrecadado(JSONArray arrayJSONPrincipal) throws JSONException {
		for (int i = 0; i < arrayJSONPrincipal.length(); i++) {
			JSONObject lojaJSON = arrayJSONPrincipal.getJSONObject(i);
			double totalArrecadado = 0;
			for (int k = 0; k < lojaJSON.getJSONArray("periodo").length(); k++) {
				JSONObject periodoJSON = lojaJSON.getJSONArray("periodo").getJSONObject(k);
				totalArrecadado += periodoJSON.getDouble("totalVendido");
			}
			lojaJSON.put("totalArrecadado", totalArrecadado);
		}
	}

	/**
	 * Month-over-month growth is computed as current * 100 / previous - 100, so totals of 100 then
	 * 80 give -20.0000. The first period has no predecessor and always gets the text marker.
	 */
	private void calculaCrescimentoPorPeriodo(JSONArray arrayJSONPrincipal) throws JSONException {
		double crescimento;
		DecimalFormat df = new DecimalFormat("0.0000");
		for (int i = 0; i < arrayJSONPrincipal.length(); i++) {
			JSONObject lojaJSON = arrayJSONPrincipal.getJSONObject(i);
			for (int j = 0; j < lojaJSON.getJSONArray("periodo").length(); j++) {
				JSONObject periodoJSON = lojaJSON.getJSONArray("periodo").getJSONObject(j);
				if (j > 0) {
					JSONObject periodoAnteriorJSON = lojaJSON.getJSONArray("periodo").getJSONObject(j - 1);

					// calcula crescimento percentual
					crescimento = ((periodoJSON.getDouble("totalVendido") * 100) / periodoAnteriorJSON
							.getDouble("totalVendido") - 100);

					// A zero previous total gives NaN or Infinity here, which is replaced by the
					// text marker.
					if (Double.isNaN(crescimento) || Double.isInfinite(crescimento)) {
						periodoJSON.put("crescimento", "Indetermindado");
					} else {
						periodoJSON.put("crescimento", df.format(crescimento));
					}
				} else {
					periodoJSON.put("crescimento", "Indeterminado");
				}
			}
		}
	}

	/**
	 * Sums "valor" for each period and then stores each sale's share of that sum. For example,
	 * sales of 25 and 75 get porcentagem 25 and 75, and the period gets totalVendido 100.
	 */
	private void calculaTotalCadaPeriodo(JSONArray arrayJSONPrincipal) throws JSONException {
		double totalVendido = 0;

		for (int i = 0; i < arrayJSONPrincipal.length(); i++) {
			JSONObject lojaJSON = arrayJSONPrincipal.getJSONObject(i);
			for (int j = 0; j < lojaJSON.getJSONArray("periodo").length(); j++) {
				JSONObject periodoJSON = lojaJSON.getJSONArray("periodo").getJSONObject(j);
				totalVendido = 0;
				for (int k = 0; k < periodoJSON.getJSONArray("vendas").length(); k++) {
					JSONObject vendaJSON = periodoJSON.getJSONArray("vendas").getJSONObject(k);

					try {
						totalVendido += vendaJSON.getDouble("valor");
					} catch (Exception e) {
						System.err.println("Erro no cálculo de totalVendido em cada período! " + vendaJSON.toString());
						totalVendido += 0;
					}
				}

				// colocar porcentagem em cada venda
				for (int k = 0; k < periodoJSON.getJSONArray("vendas").length(); k++) {
					JSONObject vendaJson = periodoJSON.getJSONArray("vendas").getJSONObject(k);
					// Percentages are only divided out when the period total is positive;
					// otherwise each sale gets 0.
					if (totalVendido > 0) {
						try {
							vendaJson.put("porcentagem", (vendaJson.getDouble("valor") * 100) / totalVendido);
						} catch (Exception e) {
							vendaJson.put("porcentagem", (double) 0);
						}
					} else {
						vendaJson.put("porcentagem", (double) 0);
					}
				}
				periodoJSON.put("totalVendido", totalVendido);
			}
		}
	}

	/**
	 * Loads each store's sales for each month over one connection. Exceptions are printed and not
	 * rethrown, so service goes on. A period left without "vendas" then makes
	 * calculaTotalCadaPeriodo throw, which ends in the 400 response.
	 */
	private void setarVendasParaCadaLojaECadaPeriodo(SessionObject sessionObject, JSONArray arrayJSONPrincipal) {
		Connection conMysql = null;
		try {
			VendaDaoAntigo daoVenda = new VendaDaoAntigo();
			conMysql = (Connection) ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject
					.getEmpresa(), "vendas"));
			for (int indiceListaLojas = 0; indiceListaLojas < arrayJSONPrincipal.length(); indiceListaLojas++) {
				JSONObject lojaJSON = arrayJSONPrincipal.getJSONObject(indiceListaLojas);
				for (int indicePeriodo = 0; indicePeriodo < lojaJSON.getJSONArray("periodo").length(); indicePeriodo++) {
					// "nLoja" comes from the store object built by criaJSONArrayDeLojas, and "mes"
					// and "ano" come from the period entries built by setarPeriodoRelatorio.
					List<VendaAntigo> vendas = daoVenda.buscaTotaisVendasDoMes(lojaJSON.getInt("nLoja"), lojaJSON
							.getJSONArray("periodo").getJSONObject(indicePeriodo).getInt("mes"), lojaJSON.getJSONArray(
							"periodo").getJSONObject(indicePeriodo).getInt("ano"), conMysql);
					JSONArray vendasJSONArray = new JSONArray();
					JSONObject vendaJSON;
					for (VendaAntigo venda : vendas) {
						vendaJSON = new JSONObject(venda);
						vendaJSON.remove("class");
						vendasJSONArray.put(vendaJSON);
					}
					vendas.clear();
					lojaJSON.getJSONArray("periodo").getJSONObject(indicePeriodo).put("vendas", vendasJSONArray);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				conMysql.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Gives every store its own JSONObject copies of the months, so keys added later per store do
	 * not leak between stores. The MesAno getters must supply the "mes", "ano" and "nomeMes" keys
	 * that later steps read; "class" and "mesDoisDigitos" are dropped.
	 */
	private void setarPeriodoRelatorio(JSONArray arrayJSONPrincipal, List<MesAno> periodoRelatorio)
			throws JSONException {
		for (int i = 0; i < arrayJSONPrincipal.length(); i++) {
			JSONObject loja = arrayJSONPrincipal.getJSONObject(i);
			JSONArray arrayJSON = new JSONArray();
			JSONObject obj;
			for (MesAno mesAno : periodoRelatorio) {
				obj = new JSONObject(mesAno);
				obj.remove("class");
				obj.remove("mesDoisDigitos");
				arrayJSON.put(obj);
			}
			loja.put("periodo", arrayJSON);
		}
	}

	/**
	 * Returns one store object per requested number, in request order; later steps read "nLoja"
	 * from each of these objects.
	 */
	private JSONArray criaJSONArrayDeLojas(JSONArray nLojasJSONArray, SessionObject sessionObject)
			throws JSONException {

		JSONArray arrayJSONPrincipal = new JSONArray();
		LojaUtils lojaUtils = new LojaUtils();
		for (int indice = 0; indice < nLojasJSONArray.length(); indice++) {
			// getInt throws JSONException when an entry is not numeric, which ends the request as
			// a 400.
			arrayJSONPrincipal.put(lojaUtils.buscarLojaJson(Integer.valueOf(nLojasJSONArray.getInt(indice)), sessionObject));
		}
		return arrayJSONPrincipal;
	}

}
