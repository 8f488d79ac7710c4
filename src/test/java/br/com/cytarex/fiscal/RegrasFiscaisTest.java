package br.com.cytarex.fiscal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import br.com.cytarex.BancoTeste;
import br.com.cytarex.concorrencia.ApuracaoIcmsAnaliticoCompraProdutos;
import br.com.cytarex.concorrencia.ApuracaoIcmsSinteticoCompraProdutos;
import br.com.cytarex.concorrencia.ApuracaoPisCofinsCompraProdutos;
import br.com.cytarex.controle.ControlePeriodoRelatorioVendas;
import br.com.cytarex.modelo.MesAno;
import br.com.cytarex.modelo.St;
import br.com.cytarex.utils.GeneralUtils;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import com.mysql.jdbc.Connection;

/**
 * Contas das tarefas de concorrência das apurações (sobre as notas de DadosFiscais), a busca da
 * alíquota de um cupom no mapa de St e a lista de meses de um período.
 */
class RegrasFiscaisTest {

	private static void confere(JSONObject linha, double valorContabil, double baseCalc, double impostoCred, double iiOuNn, double outros) {
		// Compares the line's values, reading the credit from the "impostoCred" key.
		ApuracaoIcmsTest.confere(linha, "impostoCred", valorContabil, baseCalc, impostoCred, iiOuNn, outros);
	}

	@Test
	void tarefasDeApuracaoSomamAsLinhasDasNotas() throws Exception {
		DadosFiscais.semeia();
		// The task constructors take the MySQL driver's Connection type, hence the cast.
		try (Connection con = (Connection) BancoTeste.conexao("central")) {
			// sintética: por CFOP; valor contábil = total + IPI + frete + despesa + ICMS-ST + seguro - desconto;
			// isento só nas CFOP 1102, 2102 e 1910
			JSONArray compras = new JSONArray().put(new JSONObject().put("nCompra", 801).put("nNota", 8801).put("cfops", new JSONArray()));
			// Only note 801 is sent. Its cfops array starts empty and comes back filled.
			JSONArray cfops = new ApuracaoIcmsSinteticoCompraProdutos(compras, con, 1).call().getJSONObject(0).getJSONArray("cfops");
			assertEquals(2, cfops.length());
			JSONObject cfop1102 = "1102".equals(cfops.getJSONObject(0).getString("cfop")) ? cfops.getJSONObject(0) : cfops.getJSONObject(1);
			JSONObject cfop1403 = cfops.getJSONObject(0) == cfop1102 ? cfops.getJSONObject(1) : cfops.getJSONObject(0);
			// 1.000 + IPI 50 + freight 10 - discount 20 = 1.040; exempt 5. For 1403: 72 + ICMS-ST
			// 8 = 80, and its exempt 3,00 is not counted.
			confere(cfop1102, 1040, 1000, 180, 5, 0);
			confere(cfop1403, 80, 0, 0, 0, 72);

			// analítica: uma linha por produto, com quantidade
			compras = new JSONArray().put(new JSONObject().put("nCompra", 802).put("nNota", "8802").put("itens", new JSONArray()));
			JSONObject leite = new ApuracaoIcmsAnaliticoCompraProdutos(compras, con, 1).call().getJSONObject(0).getJSONArray("itens").getJSONObject(0);
			assertEquals(DadosFiscais.LEITE, leite.getString("codigoBarra"));
			// Quantity 100 as seeded for note 802.
			assertEquals(100, leite.getDouble("qtd"), 0.001);
			confere(leite, 200, 200, 14, 0, 0);

			// PIS/COFINS: as linhas da loja pedida com o código de saída do item
			compras = new JSONArray().put(new JSONObject().put("nCompra", 803).put("nNota", "8803"));
			JSONArray linhas = new ApuracaoPisCofinsCompraProdutos(compras, con, 1, 1).call();
			Map<String, String> codigos = linhas.toList().stream().map(l -> (Map<?, ?>) l)
					.collect(Collectors.toMap(l -> (String) l.get("codigoBarra"), l -> l.get("codPisCofins") + " " + l.get("total") + " " + l.get("cfop")));
			assertEquals(Map.of(DadosFiscais.ARROZ, "01 60.0 5102", DadosFiscais.FEIJAO, "06 15.0 5202", DadosFiscais.LEITE, "01 5.0 5949"), codigos);
			// Only the last argument changes; with 2, no line of note 803 comes back.
			assertEquals(0, new ApuracaoPisCofinsCompraProdutos(compras, con, 1, 2).call().length());
		}
	}

	@Test
	void aliquotaDoCupomNoMapaDeSt() {
		Map<String, St> sts = Map.of("18", st("18", "18%", 18), "07", st("07", "7%", 7), "FF", st("FF", "FF", 0), "N1", st("N1", "N1", 0),
				"I1", st("I1", "I1", 0));
		assertEquals(18, GeneralUtils.getPorcentagemAliquota("18T", sts), 0.001);
		// Surrounding spaces and the trailing digits after "18T" do not change the rate found.
		assertEquals(18, GeneralUtils.getPorcentagemAliquota(" 18T1800 ", sts), 0.001);
		assertEquals(7, GeneralUtils.getPorcentagemAliquota("lAlq07", sts), 0.001);
		assertEquals("18%", GeneralUtils.getRelAliquota("18T", sts));
		assertEquals("7%", GeneralUtils.getRelAliquota("lAlq07", sts));
		// F1 acha FF; NN e II caem em N1 e I1 quando o mapa só tem estes
		assertEquals("FF", GeneralUtils.getRelAliquota("F1", sts));
		assertEquals("N1", GeneralUtils.getRelAliquota("NN", sts));
		assertEquals("I1", GeneralUtils.getRelAliquota("II", sts));
		// sem St da alíquota: 0% e sem relação
		assertEquals(0, GeneralUtils.getPorcentagemAliquota("25T", sts), 0.001);
		assertNull(GeneralUtils.getRelAliquota("XX", sts));
	}

	private static St st(String codigo, String rel, double valor) {
		St st = new St();
		st.setSt(codigo);
		st.setRel(rel);
		st.setValor(valor);
		return st;
	}

	@Test
	void mesesDoPeriodoAtravessamOAno() {
		List<MesAno> meses = new ControlePeriodoRelatorioVendas().geraListaDeDatasParaRelatorio(11, 2016, 2, 2017);
		// Months run inclusive from start to end across the year change, with two-digit months.
		assertEquals(List.of("11/2016", "12/2016", "01/2017", "02/2017"), meses.stream().map(m -> m.getMesDoisDigitos() + "/" + m.getAno()).collect(Collectors.toList()));
		// A start after the end gives an empty list, not an error.
		assertEquals(0, new ControlePeriodoRelatorioVendas().geraListaDeDatasParaRelatorio(5, 2017, 3, 2017).size());
	}
}
