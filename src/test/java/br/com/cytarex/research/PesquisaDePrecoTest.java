/*
 * Exercises the price-survey flow: starting a survey on the web screen with its validation,
 * listing by date or name, the operator app calls under /api/pesquisa, the detail screen and the
 * PDF report. Data are seeded with DadosPesquisa into rcnet_bi and central. Web steps go through a
 * logged-in ClienteTeste, and app steps go through DadosPesquisa.api. Results are checked in the
 * JSON replies or directly in the database. Each test logs into a fresh company, so counts by
 * id_empresa start from zero.
 */
package br.com.cytarex.research;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.cytarex.BancoTeste;
import br.com.cytarex.ClienteTeste;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class PesquisaDePrecoTest {

	/**
	 * The date format the screens take and return, where 10 March 2024 is written 10/03/2024.
	 */
	private static final DateTimeFormatter DIA = DateTimeFormatter.ofPattern("dd/MM/yyyy");
	/**
	 * Two fixed barcodes. DadosPesquisa.item deletes any item with the same barcode before
	 * inserting, so each test can seed them again.
	 */
	private static final String ARROZ = "7899000000011", FEIJAO = "7899000000028";

	/**
	 * Posts IniciarPesquisaDePreco with the items, competitors and operators as JSON array text
	 * and both dates in dd/MM/yyyy. nLoja is passed as a string so that an invalid store can be
	 * sent.
	 */
	private JSONObject inicia(ClienteTeste cliente, String nome, String itens, String concorrentes, String operadores, LocalDate inicio, LocalDate fim, String nLoja) throws Exception {
		return cliente.logica("IniciarPesquisaDePreco", "nome", nome, "itens", itens, "concorrentes", concorrentes, "operadores", operadores,
				"dataInicial", inicio.format(DIA), "dataFinal", fim.format(DIA), "nLoja", nLoja);
	}

	/**
	 * Pulls the new survey id out of a success message by dropping every non-digit, so "Pesquisa
	 * 4711 iniciada com sucesso!" gives 4711. This reads dados, so it only works on success
	 * replies.
	 */
	private int idDaMensagem(JSONObject resposta) {
		return Integer.parseInt(resposta.getJSONObject("dados").getString("mensagem").replaceAll("\\D", ""));
	}

	@Test
	void iniciarPesquisaGravaItensConcorrentesEOperadores() throws Exception {
		ClienteTeste cliente = DadosPesquisa.logado();
		int idEmpresa = DadosPesquisa.idEmpresa();
		int arroz = DadosPesquisa.item(ARROZ, "ARROZ PESQUISA 5KG", "21,90");
		int feijao = DadosPesquisa.item(FEIJAO, "FEIJAO PESQUISA 1KG", "8,49");
		int rival = DadosPesquisa.concorrente(idEmpresa, "Mercado Rival", true);
		int atacado = DadosPesquisa.concorrente(idEmpresa, "Atacado Sul", true);
		int operador = DadosPesquisa.operador(idEmpresa, "Joana", DadosPesquisa.unico("op"), "campo1", true);
		String nome = DadosPesquisa.unico("Pesquisa ");

		// The first item carries a setor and the second does not, to check that the sector is
		// stored when given and left null otherwise.
		JSONObject resposta = inicia(cliente, nome, "[{\"nInterno\":" + arroz + ",\"setor\":\"MERCEARIA\"},{\"nInterno\":" + feijao + "}]",
				"[" + rival + "," + atacado + "]", "[" + operador + "]", LocalDate.now(), LocalDate.now().plusDays(7), "1");

		// The id is then put back into the expected message, so any other digit in the message
		// would make the next check fail.
		int idPesquisa = idDaMensagem(resposta);
		assertEquals("Pesquisa " + idPesquisa + " iniciada com sucesso!", resposta.getJSONObject("dados").getString("mensagem"));
		// data_fim is compared with LocalDate.toString, which is yyyy-MM-dd, while the screen was
		// sent dd/MM/yyyy.
		assertEquals(1, BancoTeste.conta("rcnet_bi", "SELECT COUNT(*) FROM pesquisa WHERE id_pesquisa = ? AND id_empresa = ? AND n_loja = 1 AND pesquisa_nome = ? AND data_fim = ?",
				idPesquisa, idEmpresa, nome, LocalDate.now().plusDays(7).toString()));
		// The description stored is the one from the central item, while the sector comes from the
		// request.
		assertEquals("MERCEARIA", BancoTeste.valor("rcnet_bi", "SELECT setor FROM pesquisa_itens WHERE id_pesquisa = ? AND sku = ? AND desc_item = 'ARROZ PESQUISA 5KG'", idPesquisa, ARROZ));
		assertEquals(1, BancoTeste.conta("rcnet_bi", "SELECT COUNT(*) FROM pesquisa_itens WHERE id_pesquisa = ? AND sku = ? AND setor IS NULL", idPesquisa, FEIJAO));
		assertEquals(2, BancoTeste.conta("rcnet_bi", "SELECT COUNT(*) FROM pesquisa_concorrente WHERE id_pesquisa = ? AND id_concorrente IN (?, ?)", idPesquisa, rival, atacado));
		assertEquals(1, BancoTeste.conta("rcnet_bi", "SELECT COUNT(*) FROM pesquisa_operador WHERE id_pesquisa = ? AND id_operador = ?", idPesquisa, operador));
	}

	@Test
	void iniciarPesquisaRecusaDatasListasVaziasELojaItemOuConcorrenteInvalidos() throws Exception {
		ClienteTeste cliente = DadosPesquisa.logado();
		int idEmpresa = DadosPesquisa.idEmpresa();
		// Valid lists, so that each call below breaks exactly one rule.
		String itens = "[{\"nInterno\":" + DadosPesquisa.item(ARROZ, "ARROZ PESQUISA 5KG", "21,90") + "}]";
		String concorrentes = "[" + DadosPesquisa.concorrente(idEmpresa, "Mercado Rival", true) + "]";
		String operadores = "[" + DadosPesquisa.operador(idEmpresa, "Joana", DadosPesquisa.unico("op"), "campo1", true) + "]";
		// A competitor of another company, used to check that only the user's own competitors are
		// accepted.
		int deOutraEmpresa = DadosPesquisa.concorrente(DadosPesquisa.outraEmpresa(), "Alheio", true);
		LocalDate hoje = LocalDate.now(), semana = hoje.plusDays(7);

		// The rules broken in turn are: start after end, empty items, empty competitors, empty
		// operators, store 99, an nInterno with no item, and a competitor of another company.
		assertEquals("A data inicial não pode ser após a data final!", inicia(cliente, "P", itens, concorrentes, operadores, semana, hoje, "1").getString("mensagem"));
		assertEquals("Você não pode iniciar uma pesquisa sem itens!", inicia(cliente, "P", "[]", concorrentes, operadores, hoje, semana, "1").getString("mensagem"));
		assertEquals("Você não pode iniciar uma pesquisa sem concorrentes!", inicia(cliente, "P", itens, "[]", operadores, hoje, semana, "1").getString("mensagem"));
		assertEquals("Você não pode iniciar uma pesquisa sem operadores!", inicia(cliente, "P", itens, concorrentes, "[]", hoje, semana, "1").getString("mensagem"));
		assertEquals("Loja inválida!", inicia(cliente, "P", itens, concorrentes, operadores, hoje, semana, "99").getString("mensagem"));
		assertEquals("Item de cod 999999999 não cadastrado!", inicia(cliente, "P", "[{\"nInterno\":999999999}]", concorrentes, operadores, hoje, semana, "1").getString("mensagem"));
		assertEquals("Concorrente de cod " + deOutraEmpresa + " inválido!", inicia(cliente, "P", itens, "[" + deOutraEmpresa + "]", operadores, hoje, semana, "1").getString("mensagem"));

		// None of the refused starts may leave a survey for this company.
		assertEquals(0, BancoTeste.conta("rcnet_bi", "SELECT COUNT(*) FROM pesquisa WHERE id_empresa = ?", idEmpresa));
	}

	@Test
	void listarPesquisasFiltraPorDataDeInicioOuNome() throws Exception {
		ClienteTeste cliente = DadosPesquisa.logado();
		int idEmpresa = DadosPesquisa.idEmpresa();
		// The surveys are seeded with no items, competitors or operators, since listing only looks
		// at names and dates.
		String[] skus = {};
		int[] nenhum = {};
		int janeiro = DadosPesquisa.pesquisa(idEmpresa, DadosPesquisa.unico("Jan "), "2024-01-10", "2024-01-20", skus, nenhum, nenhum);
		// February's survey starts on the leap day, which is also the filter's end date, and ends
		// in March. Its presence shows that the filter uses the start date and includes the end
		// day.
		int fevereiro = DadosPesquisa.pesquisa(idEmpresa, DadosPesquisa.unico("Fev "), "2024-02-29", "2024-03-05", skus, nenhum, nenhum);
		String nomeMarco = DadosPesquisa.unico("Mar ");
		int marco = DadosPesquisa.pesquisa(idEmpresa, nomeMarco, "2024-03-01", "2024-03-10", skus, nenhum, nenhum);
		// a pesquisa de mesmo nome de outra empresa não entra na busca por nome
		DadosPesquisa.pesquisa(DadosPesquisa.outraEmpresa(), nomeMarco, "2024-03-01", "2024-03-10", skus, nenhum, nenhum);

		// March's survey starts after 29/02/2024 and is left out. The two that remain come back
		// with January first.
		JSONArray porData = cliente.logica("ListarPesquisas", "dataInicial", "01/01/2024", "dataFinal", "29/02/2024").getJSONObject("dados").getJSONArray("pesquisas");
		assertEquals(2, porData.length());
		assertEquals(janeiro, porData.getJSONObject(0).getInt("idPesquisa"));
		assertEquals(fevereiro, porData.getJSONObject(1).getInt("idPesquisa"));
		// The leap-day start must come back as 29/02/2024.
		assertEquals("29/02/2024", porData.getJSONObject(1).getString("dataInicio"));
		// an empty name field, as the form sends it, leaves the dates in charge
		assertEquals(2, cliente.logica("ListarPesquisas", "nomePesquisa", "", "dataInicial", "01/01/2024", "dataFinal", "29/02/2024").getJSONObject("dados")
				.getJSONArray("pesquisas").length());

		// A search by name alone returns only this company's survey, even though another company
		// has one with the same name.
		JSONArray porNome = cliente.logica("ListarPesquisas", "nomePesquisa", nomeMarco).getJSONObject("dados").getJSONArray("pesquisas");
		assertEquals(1, porNome.length());
		assertEquals(marco, porNome.getJSONObject(0).getInt("idPesquisa"));

		// With no filter, all three surveys of this fresh company are returned.
		assertEquals(3, cliente.logica("ListarPesquisas").getJSONObject("dados").getJSONArray("pesquisas").length());
		// An inverted period is refused, with the message at the top level.
		assertEquals("Informe datas válidas!", cliente.logica("ListarPesquisas", "dataInicial", "01/03/2024", "dataFinal", "01/01/2024").getString("mensagem"));
	}

	@Test
	void operadorRecebePesquisaEnviaPrecosQueODetalheEOPdfMostram() throws Exception {
		ClienteTeste cliente = DadosPesquisa.logado();
		int idEmpresa = DadosPesquisa.idEmpresa();
		int arroz = DadosPesquisa.item(ARROZ, "ARROZ PESQUISA 5KG", "21,90");
		int feijao = DadosPesquisa.item(FEIJAO, "FEIJAO PESQUISA 1KG", "8,49");
		int rival = DadosPesquisa.concorrente(idEmpresa, "Mercado Rival", true);
		int atacado = DadosPesquisa.concorrente(idEmpresa, "Atacado Sul", true);
		String login = DadosPesquisa.unico("op");
		int operador = DadosPesquisa.operador(idEmpresa, "Joana Campo", login, "campo1", true);
		// A survey of January 2024 with the same operator, item and competitor. The sync below
		// must leave it out, so only the survey started now reaches the app.
		DadosPesquisa.pesquisa(idEmpresa, "Encerrada", "2024-01-01", "2024-01-31", new String[] { ARROZ }, new int[] { rival }, new int[] { operador });
		int idPesquisa = idDaMensagem(inicia(cliente, "Semanal", "[{\"nInterno\":" + arroz + "},{\"nInterno\":" + feijao + "}]",
				"[" + rival + "," + atacado + "]", "[" + operador + "]", LocalDate.now(), LocalDate.now().plusDays(7), "1"));

		// o aplicativo: login e as pesquisas abertas do operador
		assertEquals("Joana Campo", DadosPesquisa.api("login", "hash", DadosPesquisa.HASH, "login", login, "senha", "campo1").getJSONObject("dados").getJSONObject("operador").getString("nome"));
		// The app calls send the hash together with the operator's login and password, the same
		// way as the login call above.
		JSONArray pesquisas = DadosPesquisa.api("sincronizaPesquisas", "hash", DadosPesquisa.HASH, "login", login, "senha", "campo1").getJSONObject("dados").getJSONArray("pesquisas");
		assertEquals(1, pesquisas.length());
		assertEquals(idPesquisa, pesquisas.getJSONObject(0).getInt("idPesquisa"));
		assertEquals(2, pesquisas.getJSONObject(0).getJSONArray("itens").length());
		assertEquals(2, pesquisas.getJSONObject(0).getJSONArray("pesquisaConcorrentes").length());
		// The store block carries the name of store 1.
		assertEquals("Loja 1", pesquisas.getJSONObject(0).getJSONObject("loja").getString("fantasia"));

		// The timestamp format the app sends in dataCriacao.
		String agora = LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss"));
		int itemArroz = DadosPesquisa.idPesquisaItem(idPesquisa, ARROZ), itemFeijao = DadosPesquisa.idPesquisaItem(idPesquisa, FEIJAO);
		// Three prices are sent: rice at both competitors and beans only at the rival. Each triple
		// is idPesquisaItem, idConcorrente and price; precos casts the two ids back to int.
		String dados = DadosPesquisa.precos(idPesquisa, operador, agora, new double[] { itemArroz, rival, 19.99 }, new double[] { itemArroz, atacado, 20.49 },
				new double[] { itemFeijao, rival, 7.99 });
		assertTrue(DadosPesquisa.api("enviaPrecos", "hash", DadosPesquisa.HASH, "login", login, "senha", "campo1", "dados", dados).getBoolean("status"));

		// com preço de todos os concorrentes a pesquisa sai do aplicativo
		assertEquals(0, DadosPesquisa.api("sincronizaPesquisas", "hash", DadosPesquisa.HASH, "login", login, "senha", "campo1").getJSONObject("dados").getJSONArray("pesquisas").length());

		// The detail lists items in the order they were given, with each price keyed by the
		// competitor id as a string.
		JSONObject detalhe = cliente.logica("DetalharPesquisa", "idPesquisa", "" + idPesquisa).getJSONObject("dados");
		JSONArray itens = detalhe.getJSONArray("itens");
		assertEquals("ARROZ PESQUISA 5KG", itens.getJSONObject(0).getString("descItem"));
		assertEquals(19.99, itens.getJSONObject(0).getJSONObject("precosConcorrentes").getDouble("" + rival));
		assertEquals(20.49, itens.getJSONObject(0).getJSONObject("precosConcorrentes").getDouble("" + atacado));
		assertEquals(7.99, itens.getJSONObject(1).getJSONObject("precosConcorrentes").getDouble("" + rival));
		// No price was sent for beans at Atacado Sul, so the key is absent rather than zero.
		assertFalse(itens.getJSONObject(1).getJSONObject("precosConcorrentes").has("" + atacado));
		// precosLoja is keyed by barcode and turns the central text price 21,90 into 21.9.
		assertEquals(21.9, detalhe.getJSONObject("precosLoja").getDouble(ARROZ));
		assertEquals(2, detalhe.getJSONArray("concorrentes").length());
		// Having prices sent does not mark the survey as finished.
		assertFalse(detalhe.getBoolean("finalizada"));

		// Fetches the PDF report through the restricted servlet and reads its text with PDFBox.
		byte[] pdf = cliente.get("/restrict/pdf", "logic", "PdfResultadoPesquisaPreco", "idPesquisa", "" + idPesquisa).body();
		try (PDDocument documento = Loader.loadPDF(pdf)) {
			String texto = new PDFTextStripper().getText(documento);
			// Each check passes the whole extracted text as its failure message, so a mismatch
			// shows what was rendered.
			assertTrue(texto.contains("PESQUISA DE PREÇO N° " + idPesquisa + " - EM ANDAMENTO"), texto);
			assertTrue(texto.contains("LOJA 1 - Loja 1"), texto);
			assertTrue(texto.contains("FIM: " + LocalDate.now().plusDays(7).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))), texto);
			assertTrue(texto.contains("Mercado Rival") && texto.contains("Atacado Sul"), texto);
			// Prices print with a decimal comma, including the store's own price of 21,90.
			assertTrue(texto.contains("19,99") && texto.contains("20,49") && texto.contains("7,99") && texto.contains("21,90"), texto);
		}
	}

	@Test
	void detalharPesquisaRecusaPesquisaDeOutraEmpresa() throws Exception {
		ClienteTeste cliente = DadosPesquisa.logado();
		int deOutra = DadosPesquisa.pesquisa(DadosPesquisa.outraEmpresa(), "Alheia", "2024-01-01", "2024-01-31", new String[] {}, new int[] {}, new int[] {});

		// A survey of another company and an id with no row get the same reply.
		assertEquals("Pesquisa não encontrada!", cliente.logica("DetalharPesquisa", "idPesquisa", "" + deOutra).getString("mensagem"));
		assertEquals("Pesquisa não encontrada!", cliente.logica("DetalharPesquisa", "idPesquisa", "999999999").getString("mensagem"));
	}
}
