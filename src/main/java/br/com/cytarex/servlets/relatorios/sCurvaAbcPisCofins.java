/*
 * Builds a JSON ABC-curve report of sales for one store over a date range, limited to items whose
 * outgoing PIS/COFINS code is "01". The service method collects coupon item totals month by month
 * and merges them per barcode. It drops items outside the code filter and sorts the rest by sales
 * value. It then sorts each item into class A, B or C by cumulative percentage and adds per-class
 * totals and each item's latest store cost. The private helpers merge duplicate coupon rows, sum
 * the overall sales, and choose the class letter.
 */
package br.com.cytarex.servlets.relatorios;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.controle.ControlePeriodoRelatorioVendas;
import br.com.cytarex.dao.CustoLojaDAO;
import br.com.cytarex.dao.CustoLojaDAOJDBC;
import br.com.cytarex.dao.ItemDAO;
import br.com.cytarex.dao.ItemDAOJDBC;
import br.com.cytarex.dao.ZCupomItemAntigoDao;
import br.com.cytarex.modelo.CustoLoja;
import br.com.cytarex.modelo.Item;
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
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Servlet implementation class sCurvaAbcPisCofins
 */
@WebServlet("/restrict/relatorios/curvaabcpiscofins")
public class sCurvaAbcPisCofins extends HttpServlet {

	private static final long serialVersionUID = 8732634129394502336L;
	public sCurvaAbcPisCofins() {
		super();

	}

	/**
	 * Expects data1 and data2 as dd/MM/yyyy, plus loja and optional porcentagemA/B/C. Any
	 * exception, including invalid dates or non-numeric parameters, is caught and printed, and no
	 * body is written.
	 */
	protected void service(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {
		Connection conMysql = null;

		try {

			response.addHeader("Access-Control-Allow-Origin", "*");

			final String data1String = request.getParameter("data1");
			final String data2String = request.getParameter("data2");
			final int nLoja = Integer.valueOf(request.getParameter("loja"));

			final SessionObject sessionObject = (SessionObject) request.getSession()
					.getAttribute("sessionObject");

			response.setContentType("application/json");

			final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

			// Accepts only two 10-character dates with data1 not after data2; anything else
			// reaches the throw below and the shared catch.
			if (data1String.length() == 10 && data2String.length() == 10 && !sdf.parse(data1String).after(sdf.parse(data2String))) {

				String auxA = request.getParameter("porcentagemA");
				String auxB = request.getParameter("porcentagemB");
				String auxC = request.getParameter("porcentagemC");

				// Defaults to 80/15/05 only when all three are empty; a single empty value makes
				// Integer.valueOf throw a NumberFormatException, which is caught below.
				if (auxA.isEmpty() && auxB.isEmpty() && auxC.isEmpty()){
					auxA = "80";
					auxB = "15";
					auxC = "05";
				}


				final int porcentagemA = Integer.valueOf(auxA);
				final int porcentagemB = Integer.valueOf(auxB);
				final int porcentagemC = Integer.valueOf(auxC);


				// Month and year come from fixed positions in dd/MM/yyyy, for example "05/03/2024"
				// gives month 3 and year 2024.
				final int mesInicio = Integer.valueOf(data1String.substring(3, 5));
				final int mesFim = Integer.valueOf(data2String.substring(3, 5));

				final int anoInicio = Integer.valueOf(data1String.substring(6, 10));
				final int anoFim = Integer.valueOf(data2String.substring(6, 10));


				final List<MesAno> listaMeses = new ControlePeriodoRelatorioVendas().geraListaDeDatasParaRelatorio(mesInicio, anoInicio, mesFim, anoFim);

				final int diaInicio = Integer.valueOf(data1String.substring(0, 2));
				final int diaFim = Integer.valueOf(data2String.substring(0, 2));

				List<ZCupomItemAntigo> listaZcupom = new ArrayList<ZCupomItemAntigo>();

				final ZCupomItemAntigoDao daoZcupom = new ZCupomItemAntigoDao();

				Date dataInicio = null, dataFim = null;

				// Each month is queried separately. The first month runs from diaInicio to day 31
				// and the last month from day 01 to diaFim. A single-month range uses diaInicio to
				// diaFim, and any month in between runs from 01 to 31.
				for (int i = 0; i < listaMeses.size(); i++) {
					final MesAno mesAno = listaMeses.get(i);

					if (i == 0 && i != listaMeses.size() - 1){
						dataInicio = sdf.parse(diaInicio + "/" + mesAno.getMes() + "/" + mesAno.getAno());
						dataFim = sdf.parse("31" + "/" + mesAno.getMes() + "/" + mesAno.getAno());

						listaZcupom.addAll(daoZcupom.buscarTotalVendidoCuponsNoMes(sessionObject, dataInicio, dataFim, nLoja));

					} else if (i != 0 && i == listaMeses.size() - 1){
						dataInicio = sdf.parse("01" + "/" + mesAno.getMes() + "/" + mesAno.getAno());
						dataFim = sdf.parse(diaFim + "/" + mesAno.getMes() + "/" + mesAno.getAno());

						listaZcupom.addAll(daoZcupom.buscarTotalVendidoCuponsNoMes(sessionObject, dataInicio, dataFim, nLoja));

					} else if (i == 0 && i == listaMeses.size() - 1){
						dataInicio = sdf.parse(diaInicio + "/" + mesAno.getMes() + "/" + mesAno.getAno());
						dataFim = sdf.parse(diaFim + "/" + mesAno.getMes() + "/" + mesAno.getAno());

						listaZcupom.addAll(daoZcupom.buscarTotalVendidoCuponsNoMes(sessionObject, dataInicio, dataFim, nLoja));

					} else{
						dataInicio = sdf.parse("01" + "/" + mesAno.getMes() + "/" + mesAno.getAno());
						dataFim = sdf.parse("31" + "/" + mesAno.getMes() + "/" + mesAno.getAno());

						listaZcupom.addAll(daoZcupom.buscarTotalVendidoCuponsNoMes(sessionObject, dataInicio, dataFim, nLoja));

					}

				}

				// Groups the rows by barcode and folds each group with retornoAgrupagemtoCupons,
				// so each barcode yields one summed row; groupingBy never produces an empty group,
				// so get() always has a value.
				listaZcupom = listaZcupom
										.stream()
										.collect(Collectors.groupingBy(z -> z.getCodigoBarra()))
										.entrySet()
										.stream()
										.map(e -> e.getValue().stream().reduce((f1, f2) -> retornoAgrupagemtoCupons(f1, f2)))
										.map(f -> f.get())
										.collect(Collectors.toList());

				// This connection is shared by the item and store-cost DAOs and closed in the
				// finally block.
				conMysql = (Connection) ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));

				final ItemDAO itemDAO = new ItemDAOJDBC(conMysql);

				// Keeps only items whose outgoing PIS/COFINS code is "01". Collectors.toMap throws
				// IllegalStateException if two such items share a barcode.
				final Map<String, Item> mapItens = itemDAO.lista().stream().filter(i -> i.getCodPisCofinsSaida().equals("01")).collect(Collectors.toMap(Item::getCodigoBarra, Function.identity()));

				// Removes sold barcodes that are absent from the filtered item map, so the totals
				// below count only code "01" items.
				listaZcupom.removeIf(z -> mapItens.get(z.getCodigoBarra()) == null);

				// Sorts by valorTotal in descending order so the cumulative percentage builds from
				// the biggest sellers first, which the ABC split requires.
				Collections.sort(listaZcupom, new Comparator<ZCupomItemAntigo>() {

					@Override
					public int compare(final ZCupomItemAntigo o1, final ZCupomItemAntigo o2) {
						if (o1.getValorTotal() > o2.getValorTotal()){
							return -1;

						}
						if (o1.getValorTotal() < o2.getValorTotal()){
							return 1;

						}
						return 0;
					}
				});

				// The total is computed after filtering, so the item percentages sum to roughly
				// 100 within the filtered set.
				final double totalGeralVendido = calculaTotalGeralVendido(listaZcupom);

				double porcentagemItem = 0;
				double porcentagemAcumulada = 0;
				double qtdItensA = 0;
				double qtdItensB = 0;
				double qtdItensC = 0;
				double valorTotalA = 0;
				double valorTotalB = 0;
				double valorTotalC = 0;
				double custoTotalA = 0;
				double custoTotalB = 0;
				double custoTotalC = 0;

				final JSONObject retorno = new JSONObject();

				final JSONArray listaJsonA = new JSONArray();
				final JSONArray listaJsonB = new JSONArray();
				final JSONArray listaJsonC = new JSONArray();

				String classificacao = "";

				final DecimalFormat df2Casas = new DecimalFormat("0.00");

				for (final ZCupomItemAntigo zcupom : listaZcupom) {
					final JSONObject obj = new JSONObject();

					obj.put("codigoBarra", zcupom.getCodigoBarra());
					obj.put("descricao", zcupom.getDescricao());
					// DecimalFormat uses the default locale, which may write a comma as the
					// decimal separator; replacing it with a dot lets Double.valueOf parse the
					// text.
					obj.put("qtd", Double.valueOf(df2Casas.format(zcupom.getQtd()).replace(",", ".")));
					obj.put("totalVendido", zcupom.getValorTotal());
					obj.put("custoTotal", zcupom.getCusto());
					obj.put("lucro", zcupom.getValorTotal() - zcupom.getCusto());
					// Guards against division by zero when the summed quantity is zero.
					obj.put("custoMedio", zcupom.getQtd() != 0 ? zcupom.getCusto() / zcupom.getQtd() : 0d);

					// Margin is a markup over cost. For example, a sale of 150 on a cost of 100
					// gives 150*100/100 - 100 = 50. With zero cost the margin is reported as a
					// flat 100.
					if (zcupom.getCusto() > 0){
						obj.put("margem", Double.valueOf(df2Casas.format((zcupom.getValorTotal() * 100) / zcupom.getCusto() - 100).replace(",", ".")));

					} else{
						obj.put("margem", 100);
					}

					// Item share is rounded to two decimals before accumulating. For example,
					// 123.456 out of 1000 gives 12.3456, which is stored as 12.35, so the running
					// sum carries those rounding steps.
					porcentagemItem = Double.valueOf(df2Casas.format((zcupom.getValorTotal() * 100) / totalGeralVendido).replace(",", "."));

					porcentagemAcumulada += porcentagemItem;

					obj.put("porcItem", porcentagemItem);
					obj.put("porcAcumulada", Double.valueOf(df2Casas.format(porcentagemAcumulada).replace(",", ".")));

					classificacao = verificaClassificacao(porcentagemAcumulada, porcentagemA, porcentagemB, porcentagemC);

					// Class totals are read back from the JSON object, so they use the same values
					// that were emitted for the item.
					if (classificacao.equalsIgnoreCase("A")){
						qtdItensA++;
						valorTotalA += obj.getDouble("totalVendido");
						custoTotalA += obj.getDouble("custoTotal");

						listaJsonA.put(obj);

					} else if (classificacao.equalsIgnoreCase("B")){
						qtdItensB++;
						valorTotalB += obj.getDouble("totalVendido");
						custoTotalB += obj.getDouble("custoTotal");

						listaJsonB.put(obj);

					} else if (classificacao.equalsIgnoreCase("C")){
						qtdItensC++;
						valorTotalC += obj.getDouble("totalVendido");
						custoTotalC += obj.getDouble("custoTotal");

						listaJsonC.put(obj);

					}

				}

				listaZcupom.clear();

				final JSONObject a = new JSONObject();

				a.put("classificacao", "A");
				a.put("qtdItens", qtdItensA);
				a.put("valorTotal", Double.valueOf(df2Casas.format(valorTotalA).replace(",", ".")));
				a.put("custoTotal", custoTotalA);

				// Average class margin uses the same markup formula on the class sums and falls
				// back to 100.0 when the class cost is zero; classes B and C repeat this pattern.
				if (custoTotalA > 0) {
					a.put("margemMedia", (valorTotalA * 100) / custoTotalA - 100);
				} else {
					a.put("margemMedia", 100.0);
				}

				a.put("itens", listaJsonA);
				// Echoes the raw parameter string, for example "05" rather than 5.
				a.put("perc", auxA);

				final JSONObject b = new JSONObject();

				b.put("classificacao", "B");
				b.put("qtdItens", qtdItensB);
				b.put("valorTotal", Double.valueOf(df2Casas.format(valorTotalB).replace(",", ".")));
				b.put("custoTotal", custoTotalB);

				if (custoTotalB > 0) {
					b.put("margemMedia", (valorTotalB * 100) / custoTotalB - 100);
				} else {
					b.put("margemMedia", 100.0);
				}

				b.put("itens", listaJsonB);
				b.put("perc", auxB);


				final JSONObject c = new JSONObject();

				c.put("classificacao", "C");
				c.put("qtdItens", qtdItensC);
				c.put("valorTotal", Double.valueOf(df2Casas.format(valorTotalC).replace(",", ".")));
				c.put("custoTotal", custoTotalC);

				if (custoTotalC > 0){
					c.put("margemMedia", (valorTotalC * 100) / custoTotalC - 100);

				} else{
					c.put("margemMedia", 100.0);
				}

				c.put("itens", listaJsonC);
				c.put("perc", auxC);

				final JSONArray classificacoes = new JSONArray();

				classificacoes.put(a);
				classificacoes.put(b);
				classificacoes.put(c);

				final CustoLojaDAO custoLojaDAO = new CustoLojaDAOJDBC(conMysql);

				// Store costs are looked up by barcode for the selected store and attached as
				// ultimoCusto when present.
				final Map<String, CustoLoja> mapCustos = custoLojaDAO.mapeiaComCodigoBarrasPorLoja(nLoja);

				final int conserta = 0;

				for (int i = conserta; i < classificacoes.length(); i++) {
					final JSONObject classificacaoJson = classificacoes.getJSONObject(i);

					for (int j = 0; j < classificacaoJson.getJSONArray("itens").length(); j++) {

						final JSONObject itemJson = classificacaoJson.getJSONArray("itens").getJSONObject(j);

						// Copies the class letter into each item so every item is self-describing
						// in the output.
						itemJson.put("classificacao", classificacaoJson.getString("classificacao"));

						final CustoLoja custoLoja = mapCustos.get(itemJson.getString("codigoBarra"));

						if (custoLoja != null) {
							itemJson.put("ultimoCusto", custoLoja.getCusto());


						}
					}
				}

				retorno.put("loja", new LojaUtils().buscarLojaJson(nLoja, sessionObject));
				retorno.put("classificacoes", classificacoes);
				retorno.put("totalGeralVendido", Double.valueOf(df2Casas.format(totalGeralVendido).replace(",", ".")));

				System.out.println("Finalizando !");

				response.getWriter().write(retorno.toString());


			} else {
				System.err.println("Data inválida!");

				throw new Exception();

			}


		} catch (final Exception e) {
			e.printStackTrace();

		} finally {

			try {
				conMysql.close();

			} catch (final Exception e) {
				e.printStackTrace();

			}

		}
	}

	/**
	 * Only A and B are used as cut-offs: B ends where A+B begins. With 80/15, cumulative values of
	 * 79.5 and 80 give A, 90 gives B, and 95 or more gives C.
	 */
	private String verificaClassificacao(final double porcentagemAcumulada, final double porcentagemA, final double porcentagemB, final double porcentagemC) {

		if (porcentagemAcumulada <= porcentagemA){
			return "A";

		}

		if (porcentagemAcumulada > porcentagemA && porcentagemAcumulada < porcentagemA + porcentagemB){
			return "B";

		}

		if (porcentagemAcumulada >= porcentagemA + porcentagemB){
			return "C";

		}

		// Reached only when no branch above matches; such an item is added to none of the class
		// lists.
		return " ";
	}
	/**
	 * Used as the stream reduction step: it sums quantity, value and cost into a new object and
	 * keeps the barcode, description and alq of f1.
	 */
	private ZCupomItemAntigo retornoAgrupagemtoCupons(final ZCupomItemAntigo f1, final ZCupomItemAntigo f2) {
		final ZCupomItemAntigo cupomRetorno = new ZCupomItemAntigo();
		cupomRetorno.setCodigoBarra(f1.getCodigoBarra());
		cupomRetorno.setDescricao(f1.getDescricao());
		cupomRetorno.setQtd(f1.getQtd() + f2.getQtd());
		cupomRetorno.setValorTotal(f1.getValorTotal() + f2.getValorTotal());
		cupomRetorno.setCusto(f1.getCusto() + f2.getCusto());
		cupomRetorno.setAlq(f1.getAlq());
		return cupomRetorno;
	}
	/**
	 * Sums valorTotal over the list given; an empty list returns 0.
	 */
	private double calculaTotalGeralVendido(final List<ZCupomItemAntigo> listaZcupom) {

		double totalGeralVendido = 0;

		for (final ZCupomItemAntigo zcupom : listaZcupom) {
			totalGeralVendido += zcupom.getValorTotal();

		}

		return totalGeralVendido;

	}

}
