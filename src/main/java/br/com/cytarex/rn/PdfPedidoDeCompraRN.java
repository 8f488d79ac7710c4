/*
 * Renders a purchase order to PDF, with or without its bonus data, by building HTML and converting
 * it with iText html2pdf into a PdfDocument that the caller supplies. Both public methods follow
 * the same path. They open the log and "central" connections, mark the document as tagged, and
 * load the order through PedidoCompraRN. They fill in the sellers from VendedorDAO when the order
 * has none, sort the products by description, render the HTML, convert it, and close the
 * PdfDocument. Any exception is routed to ExceptionUtils.trataException with the log connection,
 * and both connections are closed in finally.
 */
package br.com.cytarex.rn;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.dao.VendedorDAO;
import br.com.cytarex.dao.VendedorDAOJDBC;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.html.HtmlUtils;
import br.com.cytarex.modelo.BonificacaoPedidoCompra;
import br.com.cytarex.modelo.PedidoCompra;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.SessionObject;

import com.itextpdf.html2pdf.ConverterProperties;
import com.itextpdf.html2pdf.HtmlConverter;
import com.itextpdf.kernel.pdf.PdfDocument;

import java.sql.Connection;

public class PdfPedidoDeCompraRN {

	private SessionObject sessionObject;

	public PdfPedidoDeCompraRN(SessionObject sessionObject) {
		this.sessionObject = sessionObject;
	}

	/**
	 * This variant adds the order's bonus details, loaded through BonificacaoPedidoCompraRN, to
	 * the HTML template.
	 */
	public void gerarNovoPdfBonificacaoPedidoDeCompra(Long idPedidoCompra, PdfDocument pdfDocument) throws RNException {
		Connection conServerDBLogs = null;
		Connection conDB = null;

		try {
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			conDB = ConnectionFactory
					.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));

			// Tagging is switched on before any content is converted into the document.
			pdfDocument.setTagged();

			PedidoCompraRN pedidoCompraRN = new PedidoCompraRN(sessionObject);
			BonificacaoPedidoCompraRN bonificacaoPedidoCompraRN = new BonificacaoPedidoCompraRN(sessionObject);

			PedidoCompra pedido = pedidoCompraRN.detalhaPedidoCompra(idPedidoCompra);
			// The bonus is looked up only when the order exists, using the id returned on the
			// loaded order.
			BonificacaoPedidoCompra bonificacaoPedidoCompra = pedido != null
					? bonificacaoPedidoCompraRN.detalhaBonificacaoDoPedido(pedido.getIdPedidoCompra())
					: null;

			if (pedido != null) {
				// Sellers are loaded from the central connection only when the order arrives with
				// a null or empty list.
				if (pedido.getVendedores() == null || pedido.getVendedores().isEmpty()) {
					VendedorDAO vendedorDAO = new VendedorDAOJDBC(conDB);

					pedido.setVendedores(vendedorDAO.listaPorPedidoCompra(pedido.getIdPedidoCompra()));
				}

				if (pedido.getProdutos() != null) {
					// Products are sorted by description using String.compareTo, which is
					// case-sensitive and ascending. A null description would throw and end in
					// trataException.
					pedido.getProdutos().sort((p1, p2) -> p1.getDescricao().compareTo(p2.getDescricao()));
				}
			}

			// When no order is found, an empty HTML string is still converted, so the call does
			// not fail on that case.
			final String html = pedido != null ? HtmlUtils.getHtmlBonificacaoPedidoCompraAsString(pedido, bonificacaoPedidoCompra,
					sessionObject.getUsuario(), sessionObject.getEmpresa()) : "";

			ConverterProperties props = new ConverterProperties();

			HtmlConverter.convertToPdf(html, pdfDocument, props);

			// The PdfDocument is closed here, so the caller cannot add content to it after this
			// method returns.
			pdfDocument.close();
		} catch (Exception e) {
			throw ExceptionUtils.trataException(e, conServerDBLogs, sessionObject);
		} finally {
			try {
				conDB.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento da conexão com banco de dados em " + this.getClass());
			}
			try {
				conServerDBLogs.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento da conexão com banco de dados em " + this.getClass());
			}
		}
	}

	/**
	 * This follows the same flow as the bonus variant, without loading bonus data and using the
	 * plain order HTML template.
	 */
	public void gerarNovoPdfPedidoCompra(Long idPedidoCompra, PdfDocument pdfDocument) throws RNException {
		Connection conServerDBLogs = null;
		Connection conDB = null;

		try {
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			conDB = ConnectionFactory
					.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));

			pdfDocument.setTagged();

			PedidoCompraRN pedidoCompraRN = new PedidoCompraRN(sessionObject);

			PedidoCompra pedido = pedidoCompraRN.detalhaPedidoCompra(idPedidoCompra);

			if (pedido != null) {
				if (pedido.getVendedores() == null || pedido.getVendedores().isEmpty()) {
					VendedorDAO vendedorDAO = new VendedorDAOJDBC(conDB);

					pedido.setVendedores(vendedorDAO.listaPorPedidoCompra(pedido.getIdPedidoCompra()));
				}

				if (pedido.getProdutos() != null) {
					pedido.getProdutos().sort((p1, p2) -> p1.getDescricao().compareTo(p2.getDescricao()));
				}
			}

			final String html = pedido != null
					? HtmlUtils.getHtmlPedidoCompraAsString(pedido, sessionObject.getUsuario(), sessionObject.getEmpresa())
					: "";

			ConverterProperties props = new ConverterProperties();

			HtmlConverter.convertToPdf(html, pdfDocument, props);

			pdfDocument.close();
		} catch (Exception e) {
			throw ExceptionUtils.trataException(e, conServerDBLogs, sessionObject);
		} finally {
			try {
				conDB.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento da conexão com banco de dados em " + this.getClass());
			}
			try {
				conServerDBLogs.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento da conexão com banco de dados em " + this.getClass());
			}
		}
	}
}
