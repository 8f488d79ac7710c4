/*
 * Builds an ABC curve report of one store's sales over a dd/MM/yyyy date range and writes it as
 * JSON. The range is split into months, each month's sold items are fetched through
 * ZCupomItemAntigoDao, merged by barcode and sorted by total sold, largest first. Walking that
 * sorted list, each item's share of the grand total is added to a running percentage that picks
 * class A, B or C. Per-class totals are then built, and a second pass over the finished JSON
 * stamps each item with its class and its store's last cost.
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

@WebServlet("/restrict/relatorios/curvaabc")
public class sCurvaAbc extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/**
	 * Handles every HTTP method. Any exception, including a bad parameter or date, is only
	 * printed, so the client receives no JSON body.
	 */
	protected void service(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		
		// Declared outside the try so the finally block can close it.
		Connection conMysql = null; 
		try {
			response.addHeader("Access-Control-Allow-Origin", "*");
			String data1String = request.getParameter("data1");
			String data2String = request.getParameter("data2");
			// A missing or non-numeric store number makes Integer.valueOf throw, which ends in the
			// catch block.
			int nLoja = Integer.valueOf(request.getParameter("loja"));
			SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
			
			response.setContentType("application/json");
			// The length check below forces exactly 10 characters, so the substrings further down
			// can read the day at 0-1, the month at 3-4 and the year at 6-9.
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

			// Verificações:
			if (data1String.length() != 10 || data2String.length() != 10 || sdf.parse(data1String).after(sdf.parse(data2String))) {
				System.err.println("Data inválida!");
				throw new Exception();
			}

			String auxA = request.getParameter("porcentagemA");
			String auxB = request.getParameter("porcentagemB");
			String auxC = request.getParameter("porcentagemC");
			// The defaults 80/15/05 apply only when all three fields are empty; if just one is
			// empty, Integer.valueOf("") throws and no report is written.
			if (auxA.isEmpty() && auxB.isEmpty() && auxC.isEmpty()) {
				auxA = "80";
				auxB = "15";
				auxC = "05";
			}

			int porcentagemA = Integer.valueOf(auxA);
			int porcentagemB = Integer.valueOf(auxB);
			int porcentagemC = Integer.valueOf(auxC);

			// MES E ANO:
			int mesInicio = Integer.valueOf(data1String.substring(3, 5)), mesFim = Integer
					.valueOf(data2String.substring(3, 5));
			int anoInicio = Integer.valueOf(data1String.substring(6, 10)), anoFim = Integer
					.valueOf(data2String.substring(6, 10));

			/*
			 * GERA LISTA DE PERIODOS (MES E ANO), UTILIZA A CLASSE
			 * ControlePeriodoRelatorioVendas.
			 */
			ControlePeriodoRelatorioVendas controlePeriodoRelatorioVendas = new ControlePeriodoRelatorioVendas();
			// The loop below gives the first and last entries of this list special day bounds.
			List<MesAno> listaMeses = controlePeriodoRelatorioVendas.geraListaDeDatasParaRelatorio(mesInicio,
					anoInicio, mesFim, anoFim);
			// DIA:
			int diaInicio = Integer.valueOf(data1String.substring(0, 2)),
					diaFim = Integer.valueOf(data2String.substring(0, 2));

			List<ZCupomItemAntigo> listaZcupom = new ArrayList<ZCupomItemAntigo>();
			ZCupomItemAntigoDao daoZcupom = new ZCupomItemAntigoDao();
			Date dataInicio = null, dataFim = null;

			// Obtem lista zcupons mês a mês:
			for (int i = 0; i < listaMeses.size(); i++) {
				MesAno mesAno = listaMeses.get(i);
				// Four cases: first of several months runs from the start day to day 31, last of
				// several from day 01 to the end day, a single month from the start day to the end
				// day, and any middle month from 01 to 31.
				if (i == 0 || i == listaMeses.size() - 1) {
					if (i == 0 && i != listaMeses.size() - 1) {
						dataInicio = sdf.parse(
								String.valueOf(diaInicio) + "/" + mesAno.getMes() + "/" + String.valueOf(mesAno.getAno()));
						dataFim = sdf.parse("31" + "/" + mesAno.getMes() + "/" + String.valueOf(mesAno.getAno()));
						listaZcupom
								.addAll(daoZcupom.buscarTotalVendidoCuponsNoMes(sessionObject, dataInicio, dataFim, nLoja));
					} else if (i != 0 && i == listaMeses.size() - 1) {
						dataInicio = sdf.parse("01" + "/" + mesAno.getMes() + "/" + String.valueOf(mesAno.getAno()));
						dataFim = sdf
								.parse(String.valueOf(diaFim) + "/" + mesAno.getMes() + "/" + String.valueOf(mesAno.getAno()));
						listaZcupom
								.addAll(daoZcupom.buscarTotalVendidoCuponsNoMes(sessionObject, dataInicio, dataFim, nLoja));
					} else if (i == 0 && i == listaMeses.size() - 1) {
						dataInicio = sdf.parse(
								String.valueOf(diaInicio) + "/" + mesAno.getMes() + "/" + String.valueOf(mesAno.getAno()));
						dataFim = sdf
								.parse(String.valueOf(diaFim) + "/" + mesAno.getMes() + "/" + String.valueOf(mesAno.getAno()));
						listaZcupom
								.addAll(daoZcupom.buscarTotalVendidoCuponsNoMes(sessionObject, dataInicio, dataFim, nLoja));
					}
				} else {
					dataInicio = sdf.parse("01" + "/" + mesAno.getMes() + "/" + String.valueOf(mesAno.getAno()));
					dataFim = sdf.parse("31" + "/" + mesAno.getMes() + "/" + String.valueOf(mesAno.getAno()));
					listaZcupom.addAll(daoZcupom.buscarTotalVendidoCuponsNoMes(sessionObject, dataInicio, dataFim,nLoja));
				}
			}

			// Agrupa itens pelo código de barras
			listaZcupom = listaZcupom.stream().collect(Collectors.groupingBy(z -> z.getCodigoBarra()))
					.entrySet().stream()
					.map(e -> e.getValue().stream().reduce((f1, f2) -> retornoAgrupagemtoCupons(f1, f2)))
					.map(f -> f.get()).collect(Collectors.toList());

			// Ordena por valor total vendido, do maior para o menor
			Collections.sort(listaZcupom, new Comparator<ZCupomItemAntigo>() {
				// Sorts descending by valorTotal so the biggest sellers are summed first and reach
				// the low cumulative percentages that make class A.
				public int compare(ZCupomItemAntigo o1, ZCupomItemAntigo o2) {
					if (o1.getValorTotal() > o2.getValorTotal()) {
						return -1;
					} else if (o1.getValorTotal() < o2.getValorTotal()) {
						return 1;
					}
					return 0;
				}
			});

			// Calcula total vendido geral:
			double totalGeralVendido = calculaTotalGeralVendido(listaZcupom);

			// PORCENTAGENS
			double porcentagemItem = 0d, porcentagemAcumulada = 0d, qtdItensA = 0d, qtdItensB = 0d, qtdItensC = 0d,
					valorTotalA = 0d, valorTotalB = 0d, valorTotalC = 0d, custoTotalA = 0d, custoTotalB = 0d,
					custoTotalC = 0d;
			JSONObject retorno = new JSONObject(), obj, a, b, c;
			JSONArray listaJsonA = new JSONArray(), listaJsonB = new JSONArray(), listaJsonC = new JSONArray();
			String classificacao = "";
			// DecimalFormat follows the default locale, so a comma decimal separator is replaced
			// before Double.valueOf, e.g. 2/3 formats as "0,67" and parses as 0.67.
			DecimalFormat df2Casas = new DecimalFormat("0.00");

			// This connection is used only for the last-cost lookup after the classes are built.
			conMysql = (Connection) ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));

			// SEPARA ITENS EM CLASSIFICAÇÕES: 
			for (ZCupomItemAntigo zcupom : listaZcupom) {

				obj = new JSONObject();
				obj.put("codigoBarra", zcupom.getCodigoBarra());
				obj.put("descricao", zcupom.getDescricao());
				obj.put("qtd", Double.valueOf(df2Casas.format(zcupom.getQtd()).replace(",", ".")));
				obj.put("totalVendido", zcupom.getValorTotal());
				obj.put("custoTotal", zcupom.getCusto());
				obj.put("lucro", zcupom.getValorTotal() - zcupom.getCusto());
				// A zero quantity gives an average cost of 0, since org.json refuses non-finite numbers.
				obj.put("custoMedio", zcupom.getQtd() != 0d ? zcupom.getCusto() / zcupom.getQtd() : 0d);
				// The margin is markup over cost: sold 150 at cost 100 gives 150*100/100-100 = 50.
				// A cost of zero or less reports 100.
				if (zcupom.getCusto() > 0d) {
					obj.put("margem", Double
							.valueOf(df2Casas.format(((zcupom.getValorTotal() * 100) / zcupom.getCusto()) - 100d).replace(",", ".")));
				} else {
					obj.put("margem", 100);
				}

				// The item's share is rounded to two decimals before it is added, so the running
				// total is a sum of rounded shares.
				porcentagemItem = Double
						.valueOf(df2Casas.format(zcupom.getValorTotal() * 100 / totalGeralVendido).replace(",", "."));
				porcentagemAcumulada += porcentagemItem;

				obj.put("porcItem", porcentagemItem);
				obj.put("porcAcumulada",
						Double.valueOf(df2Casas.format(porcentagemAcumulada).replace(",", ".")));

				// Classificação:
				classificacao = verificaClassificacao(porcentagemAcumulada, porcentagemA, porcentagemB, porcentagemC);

				// Acumula os totais da classificação e adiciona cada item no seu
				// respectivo JSONArray:
				if (classificacao.equalsIgnoreCase("A")) {
					// qtdItens counts distinct barcodes in the class, not units sold.
					qtdItensA++;
					valorTotalA += obj.getDouble("totalVendido");
					custoTotalA += obj.getDouble("custoTotal");
					listaJsonA.put(obj);
				} else if (classificacao.equalsIgnoreCase("B")) {
					qtdItensB++;
					valorTotalB += obj.getDouble("totalVendido");
					custoTotalB += obj.getDouble("custoTotal");
					listaJsonB.put(obj);
				} else if (classificacao.equalsIgnoreCase("C")) {
					qtdItensC++;
					valorTotalC += obj.getDouble("totalVendido");
					custoTotalC += obj.getDouble("custoTotal");
					listaJsonC.put(obj);
				}

			}

			// Limpar lista zcupom antigos
			listaZcupom.clear();

			// margemMedia uses the class totals, so items weigh by their cost; sold 300 at cost
			// 200 gives 50 regardless of how individual margins spread.
			a = new JSONObject();
			a.put("classificacao", "A");
			a.put("qtdItens", qtdItensA);
			a.put("valorTotal", valorTotalA);
			a.put("custoTotal", custoTotalA);
			if (custoTotalA > 0d) {
				a.put("margemMedia", ((valorTotalA * 100) / custoTotalA) - 100d);
			} else {
				a.put("margemMedia", 100d);
			}
			a.put("itens", listaJsonA);
			// perc echoes the raw parameter string, so defaults appear as "80", "15" and "05".
			a.put("perc", auxA);

			b = new JSONObject();
			b.put("classificacao", "B");
			b.put("qtdItens", qtdItensB);
			b.put("valorTotal", valorTotalB);
			b.put("custoTotal", custoTotalB);
			if (custoTotalB > 0d) {
				b.put("margemMedia", ((valorTotalB * 100) / custoTotalB) - 100d);
			} else {
				b.put("margemMedia", 100d);
			}
			b.put("itens", listaJsonB);
			b.put("perc", auxB);

			c = new JSONObject();
			c.put("classificacao", "C");
			c.put("qtdItens", qtdItensC);
			c.put("valorTotal", valorTotalC);
			c.put("custoTotal", custoTotalC);
			if (custoTotalC > 0d) {
				c.put("margemMedia", ((valorTotalC * 100) / custoTotalC) - 100d);
			} else {
				c.put("margemMedia", 100d);
			}
			c.put("itens", listaJsonC);
			c.put("perc", auxC);

			JSONArray classificacoes = new JSONArray();
			classificacoes.put(a);
			classificacoes.put(b);
			classificacoes.put(c);

			retorno.put("loja", new LojaUtils().buscarLojaJson(nLoja, sessionObject));
			retorno.put("classificacoes", classificacoes);
			retorno.put("totalGeralVendido",
					Double.valueOf(df2Casas.format(totalGeralVendido).replace(",", ".")));

			// Verifica ultimo custo:
			CustoLojaDAO custoLojaDAO = new CustoLojaDAOJDBC(conMysql);
			// Keys must match codigoBarra exactly; an item with no entry simply gets no
			// ultimoCusto field.
			Map<String, CustoLoja> mapUltimosCustos = custoLojaDAO.mapeiaComCodigoBarrasPorLoja(nLoja);
			JSONObject classificacaoJson;
			JSONObject itemJson;
			CustoLoja custoLoja;
			// The objects read from retorno here are the ones placed in the class arrays, so edits
			// to itemJson change the response being built.
			for (int i = 0; i < retorno.getJSONArray("classificacoes").length(); i++) {
				classificacaoJson = retorno.getJSONArray("classificacoes").getJSONObject(i);
				for (int j = 0; j < classificacaoJson.getJSONArray("itens").length(); j++) {
					itemJson = classificacaoJson.getJSONArray("itens").getJSONObject(j);
					itemJson.put("classificacao", classificacaoJson.getString("classificacao"));
					custoLoja = mapUltimosCustos.get(itemJson.getString("codigoBarra"));
					if(custoLoja != null) {
						itemJson.put("ultimoCusto", custoLoja.getCusto());
					}
				}
			}

			// Retorno:
			response.getWriter().write(retorno.toString());
		} catch (Exception e) {
			// Only logged; the response is left without a body.
			e.printStackTrace();
		} finally {
			try {
				// Runs even on failure, closing the connection opened for the cost lookup.
				conMysql.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * A if the cumulative share is at most pA, B if strictly above pA and below pA+pB, C from
	 * pA+pB up; with 80/15/5, 80.00 is A, 80.01 is B and 95.00 is C. porcentagemC takes no part in
	 * the comparisons.
	 */
	private String verificaClassificacao(double porcentagemAcumulada, double porcentagemA, double porcentagemB,
			double porcentagemC) {
		if (porcentagemAcumulada <= porcentagemA) {
			return "A";
		} else if (porcentagemAcumulada > porcentagemA && porcentagemAcumulada < porcentagemA + porcentagemB) {
			return "B";
		} else if (porcentagemAcumulada >= porcentagemA + porcentagemB) {
			return "C";
		}
		return " ";
	}

	/**
	 * Reduce step for items sharing a barcode: it keeps the first item's barcode and description
	 * and sums quantity, value and cost into a new object, e.g. quantities 2 and 3 give 5.
	 */
	private ZCupomItemAntigo retornoAgrupagemtoCupons(ZCupomItemAntigo f1, ZCupomItemAntigo f2) {
		ZCupomItemAntigo cupomRetorno = new ZCupomItemAntigo();
		cupomRetorno.setCodigoBarra(f1.getCodigoBarra());
		cupomRetorno.setDescricao(f1.getDescricao());
		cupomRetorno.setQtd(f1.getQtd() + f2.getQtd());
		cupomRetorno.setValorTotal(f1.getValorTotal() + f2.getValorTotal());
		cupomRetorno.setCusto(f1.getCusto() + f2.getCusto());
		return cupomRetorno;
	}

	/**
	 * The grand total is the denominator of every item's share; merging sums values, so it matches
	 * the total before grouping.
	 */
	private double calculaTotalGeralVendido(List<ZCupomItemAntigo> listaZcupom) {
		double totalGeralVendido = 0d;
		for (ZCupomItemAntigo zcupom : listaZcupom) {
			totalGeralVendido += zcupom.getValorTotal();
		}
		return totalGeralVendido;
	}
}
