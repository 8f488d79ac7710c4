package br.com.cytarex.research;

import br.com.cytarex.BancoTeste;
import br.com.cytarex.ClienteTeste;
import br.com.cytarex.ServidorTeste;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * Sementes da pesquisa de preços (concorrentes, operadores, itens, pesquisas, no rcnet_bi e no
 * central) e chamadas à API do aplicativo (/api/pesquisa/*, POST de formulário).
 */
public class DadosPesquisa {

	/** O hash que PesquisaPrecoResource exige. */
	public static final String HASH = "YOUR_API_HASH";

	/**
	 * Appended by unico so two calls within the same millisecond still differ.
	 */
	private static final AtomicInteger SEQUENCIA = new AtomicInteger();

	/**
	 * Usuário padrão logado numa empresa nova. Os ids de empresa ficam acima de 127, fora do cache
	 * de Integer, para que comparações de ids por referência apareçam nos testes.
	 */
	public static ClienteTeste logado() throws Exception {
		// Must run before ClienteTeste.logado() creates the company, so that the new company's id
		// is at least 200.
		BancoTeste.executa("rcnet_bi", "ALTER TABLE empresa AUTO_INCREMENT = 200");
		return ClienteTeste.logado();
	}

	public static int idEmpresa() throws Exception {
		// The company is found through the logged user's email, so it is the one logado() just
		// created.
		return BancoTeste.conta("rcnet_bi", "SELECT id_empresa FROM usuario WHERE email = ?", BancoTeste.EMAIL);
	}

	/** Uma empresa nova, sem nada da empresa do usuário logado. */
	public static int outraEmpresa() throws Exception {
		return BancoTeste.empresa("Outra Empresa", true);
	}

	/** Um texto que não se repete entre execuções, para logins e nomes de pesquisa. */
	public static String unico(String prefixo) {
		// Keeps the last 8 digits of the clock, then the sequence: millis 1712345678901 with
		// sequence 3 and prefix "op" gives "op456789013".
		return prefixo + (System.currentTimeMillis() % 100000000) + SEQUENCIA.incrementAndGet();
	}

	public static int concorrente(int idEmpresa, String nome, boolean ativo) throws Exception {
		// The tests use the returned int as the new id_concorrente.
		return BancoTeste.executa("rcnet_bi", "INSERT INTO concorrente (id_empresa, concorrente_nome, concorrente_ativo) VALUES (?, ?, ?)", idEmpresa, nome, ativo);
	}

	public static int operador(int idEmpresa, String nome, String login, String senha, boolean ativo) throws Exception {
		return BancoTeste.executa("rcnet_bi", "INSERT INTO operador (id_empresa, operador_nome, operador_login, operador_senha, operador_ativo) VALUES (?, ?, ?, ?, ?)",
				idEmpresa, nome, login, senha, ativo);
	}

	/** Item do central com preço (texto, formato brasileiro) na loja 1; devolve o nInterno. */
	public static int item(String codigoBarra, String descricao, String precoLoja1) throws Exception {
		// Creates tax code PP18 only when absent, so repeated calls don't duplicate it; the item
		// insert below refers to it.
		BancoTeste.executa("central", "INSERT INTO st (St, Descricao, Valor) SELECT 'PP18', 'TRIBUTADO 18', 18 FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM st WHERE St = 'PP18')");
		// Removes any earlier item with this barcode so a fixed barcode maps to a single item
		// across runs.
		BancoTeste.executa("central", "DELETE FROM itens WHERE codigoBarra = ?", codigoBarra);
		return BancoTeste.executa("central", "INSERT INTO itens (codigoBarra, descricao, st, P1) VALUES (?, ?, 'PP18', ?)", codigoBarra, descricao, precoLoja1);
	}

	/** Pesquisa da loja 1 entre as datas (yyyy-MM-dd), com os itens (sku), concorrentes e operadores dados. */
	public static int pesquisa(int idEmpresa, String nome, String dataInicio, String dataFim, String[] skus, int[] concorrentes, int[] operadores) throws Exception {
		// The store is always 1; the callers' assertions about "Loja 1" depend on that.
		int idPesquisa = BancoTeste.executa("rcnet_bi", "INSERT INTO pesquisa (id_empresa, n_loja, pesquisa_nome, data_inicio, data_fim) VALUES (?, 1, ?, ?, ?)",
				idEmpresa, nome, dataInicio, dataFim);
		for (String sku : skus) {
			BancoTeste.executa("rcnet_bi", "INSERT INTO pesquisa_itens (id_pesquisa, data_criacao, sku, desc_item) VALUES (?, NOW(), ?, ?)", idPesquisa, sku, "ITEM " + sku);
		}
		for (int idConcorrente : concorrentes) {
			BancoTeste.executa("rcnet_bi", "INSERT INTO pesquisa_concorrente (id_pesquisa, id_concorrente) VALUES (?, ?)", idPesquisa, idConcorrente);
		}
		for (int idOperador : operadores) {
			BancoTeste.executa("rcnet_bi", "INSERT INTO pesquisa_operador (id_pesquisa, id_operador) VALUES (?, ?)", idPesquisa, idOperador);
		}
		return idPesquisa;
	}

	public static int idPesquisaItem(int idPesquisa, String sku) throws Exception {
		return BancoTeste.conta("rcnet_bi", "SELECT id_pesquisa_itens FROM pesquisa_itens WHERE id_pesquisa = ? AND sku = ?", idPesquisa, sku);
	}

	/** POST de formulário em /api/pesquisa/<servico>, com os parâmetros em pares nome, valor. */
	public static JSONObject api(String servico, String... parametros) throws Exception {
		StringBuilder corpo = new StringBuilder();
		// Parameters come in name, value pairs, and only the values are URL-encoded: "login", "op
		// 1" becomes login=op+1. An odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < parametros.length; i += 2) {
			corpo.append(i == 0 ? "" : "&").append(parametros[i]).append('=').append(URLEncoder.encode(parametros[i + 1], StandardCharsets.UTF_8));
		}
		HttpRequest request = HttpRequest.newBuilder(URI.create(ServidorTeste.url() + "/api/pesquisa/" + servico))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(corpo.toString())).build();
		HttpResponse<byte[]> resposta = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofByteArray());
		// o serviço responde em ISO-8859-15 (@Produces)
		return new JSONObject(new String(resposta.body(), Charset.forName("ISO-8859-15")));
	}

	/** Os dados que o aplicativo manda em enviaPrecos: um preço por par {idPesquisaItem, idConcorrente, preço}. */
	public static String precos(int idPesquisa, int idOperador, String dataCriacao, double[]... precos) throws Exception {
		org.json.JSONArray itens = new org.json.JSONArray();
		// Each triple becomes its own item entry holding a single price. {12, 7, 19.99} gives
		// idPesquisaItem 12, idConcorrente 7 and preco 19.99, with the ids cast to int.
		for (double[] preco : precos) {
			itens.put(new JSONObject().put("idPesquisaItem", (int) preco[0]).put("precos", new org.json.JSONArray()
					.put(new JSONObject().put("idConcorrente", (int) preco[1]).put("dataCriacao", dataCriacao).put("preco", preco[2]))));
		}
		JSONObject pesquisa = new JSONObject().put("idPesquisa", idPesquisa).put("idOperador", idOperador).put("itens", itens);
		return new JSONObject().put("pesquisas", new org.json.JSONArray().put(pesquisa)).toString();
	}
}
