/*
 * Renders two printable HTML documents from templates kept as classpath resources beside this
 * class: one for a purchase order and one for the bonus attached to it. Each builder reads its
 * template and joins the lines, then swaps header tokens for values with chained replace calls,
 * inlining the stylesheet and the main logo. It then builds one table row per product and puts the
 * rows in place of the body token. Free text goes through escapeHtml before insertion; numbers,
 * money, the logo and the stylesheet go in as they come.
 */
package br.com.cytarex.html;

import br.com.cytarex.imgs.ImgUtils;
import br.com.cytarex.modelo.BonificacaoPedidoCompra;
import br.com.cytarex.modelo.Empresa;
import br.com.cytarex.modelo.PedidoCompra;
import br.com.cytarex.modelo.ProdutoBonificacaoPedidoCompra;
import br.com.cytarex.modelo.ProdutoPedidoCompra;
import br.com.cytarex.modelo.Usuario;
import br.com.cytarex.modelo.Vendedor;
import br.com.cytarex.utils.GeneralUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.stream.Collectors;

public class HtmlUtils {
	
	/**
	 * Resource names are relative, so getResourceAsStream looks them up in this class's package
	 * folder on the classpath.
	 */
	public static final String PEDIDO_COMPRA = "pedido_compra.html";
	public static final String BONIFICACAO_PEDIDO_COMPRA = "bonificacao_pedido_compra.html";
	
	public static InputStream getHtmlPedidoCompraAsInputStream() {
		return HtmlUtils.class.getResourceAsStream(PEDIDO_COMPRA);
	}
	
	public static InputStream getHtmlBonificacaoPedidoCompraAsInputStream() {
		return HtmlUtils.class.getResourceAsStream(BONIFICACAO_PEDIDO_COMPRA);
	}	
	
	/**
	 * Header tokens come from the order, the bonus, the buying user and the company, and each
	 * bonus product becomes one row. The vendor column shows the first vendor of the order, or
	 * nothing when the order has no vendor list or the list is empty.
	 */
	public static String getHtmlBonificacaoPedidoCompraAsString(final PedidoCompra PEDIDO_COMPRA, final BonificacaoPedidoCompra BONIFICACAO_PEDIDO_COMPRA, final Usuario USUARIO, final Empresa EMPRESA) {
		Vendedor vendedor = PEDIDO_COMPRA.getVendedores() != null ? PEDIDO_COMPRA.getVendedores().stream().findFirst().orElse(null) : null;
		
		// Lines are joined with no separator, so the template's line breaks vanish, and a token
		// split over two lines still matches after joining.
		List<String> lines = new BufferedReader(new InputStreamReader(getHtmlBonificacaoPedidoCompraAsInputStream()))
				.lines().collect(Collectors.toList());
		
		// Each replace changes every occurrence of its token and leaves the text unchanged when
		// the token is absent; a template token with no matching replace stays in the output as
		// written.
		String html = String.join("", lines)
				.replace("__ID_BONIFICACAO__", String.valueOf(BONIFICACAO_PEDIDO_COMPRA.getIdBonificacaoPedidoCompra()))
				.replace("__EMPRESA__", escapeHtml(EMPRESA.getRazaoSocial()))
				.replace("__IMG_LOGO_PRINCIPAL__", ImgUtils.getLogoPrincipalAsStringBase64())
				.replace("__LOJA__", escapeHtml("Loja " + PEDIDO_COMPRA.getnLoja()))
				.replace("__COMPRADOR__", escapeHtml(USUARIO.getNome()))
				.replace("__FORNECEDOR__", escapeHtml(PEDIDO_COMPRA.getNomeFornecedor().toUpperCase()))
				.replace("__VENDEDOR__", (vendedor != null ? escapeHtml(vendedor.getNome()) : ""))
				.replace("__ID_PEDIDO__", String.valueOf(PEDIDO_COMPRA.getIdPedidoCompra()))
				.replace("__DATA_CRIACAO__", PEDIDO_COMPRA.getDataConstruido().format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss")))
				.replace("__TOTAL_DA_BONIFICACAO__", GeneralUtils.formataMoeda(BONIFICACAO_PEDIDO_COMPRA.getTotalDaBonificacao()))
				.replace("__CSS__", getBootstrapCssAsString());
		
		StringBuilder sb = new StringBuilder();
		
		for(ProdutoBonificacaoPedidoCompra produtoBonificacao : BONIFICACAO_PEDIDO_COMPRA.getProdutos()) {
			// Row total is cost per package times bonus quantity, given scale 2 by getWithScale
			// and then turned into a double for formataMoeda; for example 12.50 per package times
			// 3.000 gives 37.50.
			double custoTotal = GeneralUtils.getWithScale(produtoBonificacao.getCustoPorEmbalagem().multiply(produtoBonificacao.getQtd()),2).doubleValue();
			
			sb = sb
					.append("<tr>")
					.append("<td>").append(escapeHtml(String.valueOf(produtoBonificacao.getCodigoBarra()))).append("</td>")
					.append("<td>").append(escapeHtml(String.valueOf(produtoBonificacao.getDescricao()))).append("</td>")
					.append("<td class=\"centro\">").append(escapeHtml(String.valueOf(produtoBonificacao.getEmbalagem()))+"/"+GeneralUtils.getWithScale(produtoBonificacao.getQtdPorEmbalagem(),0)).append("</td>")
					.append("<td class=\"direita\">").append(GeneralUtils.getWithScale(produtoBonificacao.getQtd(),3)).append("</td>")
					.append("<td class=\"direita\">").append(GeneralUtils.formataMoeda(produtoBonificacao.getCustoPorEmbalagem())).append("</td>")
					.append("<td class=\"direita\">").append(GeneralUtils.formataMoeda(custoTotal)).append("</td>")
					.append("</tr>");
		}
		
		// Rows go in only after all header replaces, so product text that happens to contain a
		// header token is not replaced again.
		html = html.replace("__TBODY_BONIFICACAO_", sb.toString());
		
		return html;
	}
	
	public static String getHtmlPedidoCompraAsString(final PedidoCompra PEDIDO_COMPRA, final Usuario USUARIO, final Empresa EMPRESA) {
		Vendedor vendedor = PEDIDO_COMPRA.getVendedores() != null ? PEDIDO_COMPRA.getVendedores().stream().findFirst().orElse(null) : null;
		
		List<String> lines = new BufferedReader(new InputStreamReader(getHtmlPedidoCompraAsInputStream()))
				.lines().collect(Collectors.toList());
		
		String html = String.join("", lines)
				.replace("__EMPRESA__", escapeHtml(EMPRESA.getRazaoSocial()))
				.replace("__IMG_LOGO_PRINCIPAL__", ImgUtils.getLogoPrincipalAsStringBase64())
				.replace("__LOJA__", escapeHtml("Loja " + PEDIDO_COMPRA.getnLoja()))
				.replace("__COMPRADOR__", escapeHtml(USUARIO.getNome()))
				.replace("__FORNECEDOR__", escapeHtml(PEDIDO_COMPRA.getNomeFornecedor().toUpperCase()))
				.replace("__VENDEDOR__", (vendedor != null ? escapeHtml(vendedor.getNome()) : ""))
				.replace("__ID_PEDIDO__", String.valueOf(PEDIDO_COMPRA.getIdPedidoCompra()))
				.replace("__DATA_CRIACAO__", PEDIDO_COMPRA.getDataConstruido().format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss")))
				.replace("__TOTAL_DO_PEDIDO__", GeneralUtils.formataMoeda(PEDIDO_COMPRA.getTotalDoPedido()))
				.replace("__CSS__", getBootstrapCssAsString());
		
		StringBuilder sb = new StringBuilder();
		
		// Same row layout as the bonus table, but quantity and total use the desired quantity of
		// each order product.
		for(ProdutoPedidoCompra produto : PEDIDO_COMPRA.getProdutos()) {
			double custoTotal = GeneralUtils.getWithScale(produto.getCustoPorEmbalagem().multiply(produto.getQtdDesejada()),2).doubleValue();
			
			sb = sb
					.append("<tr>")
					.append("<td>").append(escapeHtml(String.valueOf(produto.getCodigoBarra()))).append("</td>")
					.append("<td>").append(escapeHtml(String.valueOf(produto.getDescricao()))).append("</td>")
					.append("<td class=\"centro\">").append(escapeHtml(String.valueOf(produto.getEmbalagem()))+"/"+GeneralUtils.getWithScale(produto.getQtdPorEmbalagem(),0)).append("</td>")
					.append("<td class=\"direita\">").append(GeneralUtils.getWithScale(produto.getQtdDesejada(),3)).append("</td>")
					.append("<td class=\"direita\">").append(GeneralUtils.formataMoeda(produto.getCustoPorEmbalagem())).append("</td>")
					.append("<td class=\"direita\">").append(GeneralUtils.formataMoeda(custoTotal)).append("</td>")
					.append("</tr>");
		}
		
		html = html.replace("__TBODY_PEDIDO_", sb.toString());
				
		return html;
	}
	
	/**
	 * Escapes the five HTML-special characters in one pass and returns null for null input. Each
	 * character is handled once, so text already holding entities is escaped again: A&B becomes
	 * A&amp;B, and &amp; becomes &amp;amp;.
	 */
	private static String escapeHtml(final String texto) {
		if(texto == null) {
			return null;
		}
		
		StringBuilder sb = new StringBuilder(texto.length());
		
		for(char c : texto.toCharArray()) {
			switch(c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * Reads bootstrap.min.css from this class's package and joins its lines with no separator; the
	 * file is read again on every call, once for each document built.
	 */
	public static String getBootstrapCssAsString() {
		List<String> lines = new BufferedReader(new InputStreamReader(
						HtmlUtils.class.getResourceAsStream("bootstrap.min.css")
				)).lines().collect(Collectors.toList());
		
		return String.join("", lines);
	}

}
