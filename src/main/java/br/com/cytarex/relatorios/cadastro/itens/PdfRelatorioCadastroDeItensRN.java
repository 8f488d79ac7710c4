/*
 * Renders an item-registration report into an iText Document supplied by the caller. geraPdf opens
 * a database connection, which is used only when handing failures to ExceptionUtils. It then
 * writes a header table, a separator line and the item table, in that order. The header shows the
 * title, the session company's name, the report timestamp and the store list. The item table sorts
 * the items by description and builds its columns from the report's boolean flags, adding one
 * price column and one margin column per store. The column count, the header cells and the cells
 * added for each item are three separate sequences of the same flag checks, and they must stay in
 * agreement or rows will wrap across columns.
 */
package br.com.cytarex.relatorios.cadastro.itens;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.Empresa;
import br.com.cytarex.modelo.Item;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.GeneralUtils;
import br.com.cytarex.utils.SessionObject;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.draw.LineSeparator;

import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Comparator;

/**
 * CLASSE DE REGRAS DE NEGOCIO EM PDF DE CADASTRO DE ITENS
 *
 */
public class PdfRelatorioCadastroDeItensRN {
	/**
	 * Session set once in the constructor; it supplies the company for the header and is passed to
	 * the exception handlers.
	 */
	private SessionObject sessionObject;

	/**
	 * CONSTRUTOR QUE RECEBE OS OBJETOS DA SESSAO ATUAL
	 * 
	 * @param sessionObject
	 */
	public PdfRelatorioCadastroDeItensRN(SessionObject sessionObject) {
		this.sessionObject = sessionObject;
	}

	/**
	 * METODO RESPONSAVEL POR GERAR O PDF
	 * 
	 * @param relatorioCadastroDeItens
	 * @param document
	 * @throws RNException
	 */
	public void geraPdf(RelatorioCadastroDeItens relatorioCadastroDeItens, Document document) throws RNException {
		// Stays null if getDBConnection throws; the close in the finally block then fails, and the
		// catch there reports it on stderr instead of propagating.
		Connection conServerDBLogs = null;

		// The connection is obtained before anything is drawn, so a connection failure stops the
		// report before any content reaches the document.
		try {
			// Criando objeto de conexão com o servidor de Logs
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());

			// The order of adds is the page layout: header table, empty paragraph, horizontal
			// rule, empty paragraph, item table.
			criaCabecalho(sessionObject.getEmpresa(), relatorioCadastroDeItens, document);// CABECALHO###
			document.add(new Paragraph());//ESPACO
			document.add(new Chunk(new LineSeparator()));// LINHA###
			document.add(new Paragraph());//ESPACO
			criaTabelaItens(relatorioCadastroDeItens, document);// CRIA TABELA COM OS PRODUTOS

		} catch (DocumentException e) {
			// Envia exeção para trata-la no ExceptionUtils
			throw ExceptionUtils.trataException(e, conServerDBLogs, sessionObject);

		} catch (ConnectionException e) {
			// getDBConnection is the only call here that throws ConnectionException.
			throw ExceptionUtils.trataConnectionException(e, conServerDBLogs, sessionObject);
		} finally {
			try {
				// Runs on success and on both failure paths, so the connection is closed whether
				// or not the report is written.
				conServerDBLogs.close();
			} catch (Exception ex) {
				System.err.println("Erro no fechamento da conexão com banco de dados em " + this.getClass());
			}
		}
	}

	/**
	 * Método Responsavel por criar a Tabela de Itens e adicioná-la ao documento
	 *
	 * @param relatorio
	 * @param document
	 * @throws DocumentException
	 */
	private void criaTabelaItens(RelatorioCadastroDeItens relatorio, Document document) throws DocumentException {
		// ORDENA OS ITENS ALFABETICAMENTE POR DESCRICAO
		relatorio.getItens().sort(new Comparator<Item>() {

			@Override
			public int compare(Item o1, Item o2) {
				// String.compareTo orders by character code and is case-sensitive, so "abacaxi"
				// sorts after "Zebra"; a null description throws NullPointerException. The sort
				// mutates the report's own list in place.
				return o1.getDescricao().compareTo(o2.getDescricao());
			}
		});

		// QUANTIDADE DE COLUNAS
		int qtdCols = 2;// COD DESC

		// Used by both the price and the margin blocks, each of which adds one column per store.
		int qtdLojas = relatorio.getnLojas().size();

		// Worked example: with aliquota, PIS/COFINS and sale prices on, for 3 stores, the count is
		// 2 + 2 + 2 + 3 = 9 columns. The order of these checks only affects the total, not the
		// column order.
		if (relatorio.isMostraAliquota()) {
			qtdCols++;
			qtdCols++;// ICMS e ALQ
		}

		if (relatorio.isMostraBaseCreditoPis())
			qtdCols++;

		if (relatorio.isMostraCodigoNcm())
			qtdCols++;

		if (relatorio.isMostraPisCofins())
			qtdCols = qtdCols + 2;

		if (relatorio.isMostraUltimoCusto())
			qtdCols++;

		if (relatorio.isMostraUnidadeComercial()) {
			qtdCols++;// UNIDADE COMERCIALIZAÇÃO
		}

		if (relatorio.isMostraUnidadeEstoque()) {
			qtdCols++;// UNIDADE ESTOQUE
		}

		if (relatorio.isMostraIpi()) {
			qtdCols++;// VALOR IPI
		}
		
		if (relatorio.isMostraPercentualIpi()) {
			qtdCols++;// PERCENTUAL IPI
		}

		if (relatorio.isMostraPrecoVenda()) {
			qtdCols = qtdCols + qtdLojas;// PRECOS DE VENDA DE CADA FILIAL
		}

		if (relatorio.isMostraMargemCadastro())
			qtdCols = qtdCols + qtdLojas;// MARGENS DE LUCRO DE CADA FILIAL

		// Cria a tabela com as colunas necessárias
		PdfPTable table = new PdfPTable(qtdCols);
		// The table fills the page width, and the relative widths below divide that width.
		table.setWidthPercentage(100);

		// Define a largura de cada coluna
		int[] tamanhosColunas = new int[qtdCols];
		// Code and description get weight 2 and every other column gets weight 1. With 4 columns
		// the weights are {2,2,1,1}, so code and description each take 1/3 of the width and the
		// others take 1/6.
		for (int i = 0; i < tamanhosColunas.length; i++) {
			if (i == 0 || i == 1)
				tamanhosColunas[i] = 2;
			else
				tamanhosColunas[i] = 1;
		}

		// The weight array must have exactly one entry per column, which is why it is sized from
		// qtdCols.
		table.setWidths(tamanhosColunas);

		// CRIA OBJETOS QUE SERAO USADOS PARA DEFINIR OS TIPOS DE CORES#################################################
		BaseColor corCinza = new BaseColor(235, 235, 235);// Cinza claro
		BaseColor corBranca = new BaseColor(255, 255, 255);// Branco
		BaseColor corRoxa = new BaseColor(60, 62, 148);// roxo padrao

		// CRIA OBJETOS QUE SERAO USADOS PARA DEFINIR OS TIPOS DE FONTES#################
		Font fontPreta6 = new Font();
		fontPreta6.setSize(6);
		Font fontBranca6 = new Font();
		fontBranca6.setSize(6);
		fontBranca6.setColor(corBranca);

		// Preenche o cabecalho da tabela#################################################
		PdfPCell cell = new PdfPCell();
		// One cell object is reconfigured and added repeatedly. Border and background carry over
		// between adds, so only alignment and phrase are reset before each add.
		cell.setBorderColor(corCinza);
		cell.setBackgroundColor(corRoxa);

		// Cabeçalho da Tabela##############################################################
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		// The header order set here must match the data cells below: COD, DESC, UN COM, UN ESTQ,
		// ICMS/ALQ, NCM, BASE CRED PIS, the two PIS/COFINS codes, IPI, PERC IPI, ULT CUST, then
		// the store prices and the store margins.
		cell.setPhrase(new Phrase("COD", fontBranca6));
		table.addCell(cell);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setPhrase(new Phrase("DESC", fontBranca6));
		table.addCell(cell);

		if (relatorio.isMostraUnidadeComercial()) {
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setPhrase(new Phrase("UN COM", fontBranca6));// UN.COMERCIAL
			table.addCell(cell);
		}

		if (relatorio.isMostraUnidadeEstoque()) {
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setPhrase(new Phrase("UN ESTQ", fontBranca6));// UN.ESTOQUE
			table.addCell(cell);
		}

		if (relatorio.isMostraAliquota()) {
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setPhrase(new Phrase("ICMS", fontBranca6));
			table.addCell(cell);
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell.setPhrase(new Phrase("ALQ", fontBranca6));
			table.addCell(cell);
		}

		if (relatorio.isMostraCodigoNcm()) {
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell.setPhrase(new Phrase("NCM", fontBranca6));
			table.addCell(cell);
		}

		if (relatorio.isMostraBaseCreditoPis()) {
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell.setPhrase(new Phrase("BASE CRED PIS", fontBranca6));
			table.addCell(cell);
		}

		if (relatorio.isMostraPisCofins()) {
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell.setPhrase(new Phrase("PISCOFINS ENT", fontBranca6));
			table.addCell(cell);

			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell.setPhrase(new Phrase("PISCONFINS SAID", fontBranca6));
			table.addCell(cell);
		}

		if (relatorio.isMostraIpi()) {
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell.setPhrase(new Phrase("IPI", fontBranca6));
			table.addCell(cell);
		}
		
		if (relatorio.isMostraPercentualIpi()) {
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell.setPhrase(new Phrase("PERC IPI", fontBranca6));
			table.addCell(cell);
		}

		if (relatorio.isMostraUltimoCusto()) {
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell.setPhrase(new Phrase("ULT CUST", fontBranca6));
			table.addCell(cell);
		}

		// Cabçalhos dos preços de cada loja################################################
		if (relatorio.isMostraPrecoVenda())
			for (Integer nLoja : relatorio.getnLojas()) {
				cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
				// The label carries the store number, so store 3 gives "P VEND L3". The stores
				// appear in the order of the nLojas list.
				cell.setPhrase(new Phrase("P VEND L" + nLoja, fontBranca6));
				table.addCell(cell);
			}

		// Cabeçalhos das margens de cada loja##############################################
		if (relatorio.isMostraMargemCadastro())
			for (Integer nLoja : relatorio.getnLojas()) {
				cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
				// Uses the same store order as the price headers, so the margin columns line up in
				// the same sequence.
				cell.setPhrase(new Phrase("M CAD L" + nLoja, fontBranca6));
				table.addCell(cell);
			}

		// Itens###################################
		cell.setBackgroundColor(corBranca);

		// Each item adds exactly one cell per header cell, under the same flags and in the same
		// order, so each item fills one row.
		for (Item item : relatorio.getItens()) {
			// Codigo de Barra####################################################################
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);
			// The COD column shows the barcode.
			cell.setPhrase(new Phrase(item.getCodigoBarra(), fontPreta6));
			table.addCell(cell);

			// Descrição###############################################################################
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);
			cell.setPhrase(new Phrase(item.getDescricao(), fontPreta6));
			table.addCell(cell);

			if (relatorio.isMostraUnidadeComercial()) {
				// UNIDADE COMERCIAL############################################################################################
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				cell.setPhrase(new Phrase(item.getUnidade(), fontPreta6));
				table.addCell(cell);
			}

			if (relatorio.isMostraUnidadeEstoque()) {
				// UNIDADE ESTOQUE############################################################################################
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				cell.setPhrase(new Phrase(item.getUnidadeCompra(), fontPreta6));
				table.addCell(cell);
			}

			if (relatorio.isMostraAliquota()) {
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				cell.setPhrase(new Phrase(item.getSt().getSt(), fontPreta6));
				table.addCell(cell);
				cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
				cell.setPhrase(new Phrase(item.getSt().getValor().toString(), fontPreta6));
				table.addCell(cell);
			}

			if (relatorio.isMostraCodigoNcm()) {
				cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
				cell.setPhrase(new Phrase(item.getCodigoNcm(), fontPreta6));
				table.addCell(cell);
			}

			if (relatorio.isMostraBaseCreditoPis()) {
				cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
				cell.setPhrase(new Phrase(item.getBaseCreditoPis(), fontPreta6));
				table.addCell(cell);
			}

			if (relatorio.isMostraPisCofins()) {
				cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
				cell.setPhrase(new Phrase(item.getCodPisCofinsEntrada(), fontPreta6));
				table.addCell(cell);

				cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
				cell.setPhrase(new Phrase(item.getCodPisCofinsSaida(), fontPreta6));
				table.addCell(cell);
			}

			if (relatorio.isMostraIpi()) {
				cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
				cell.setPhrase(new Phrase(String.valueOf(item.getIpi()), fontPreta6));
				table.addCell(cell);
			}
			
			if (relatorio.isMostraPercentualIpi()) {
				cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
				cell.setPhrase(new Phrase(String.valueOf(item.getPerIpi()), fontPreta6));
				table.addCell(cell);
			}

			if (relatorio.isMostraUltimoCusto()) {
				cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
				cell.setPhrase(new Phrase(GeneralUtils.formataMoeda(item.getUltimoCusto()), fontPreta6));
				table.addCell(cell);
			}

			if (relatorio.isMostraPrecoVenda())
				for (Integer nLoja : relatorio.getnLojas()) {
					// Preços##########################################################################
					cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
					// The price is looked up with the store number as the argument, not with the
					// loop position.
					cell.setPhrase(new Phrase(GeneralUtils.formataMoeda(item.getPrecosVenda().get(nLoja)), fontPreta6));
					table.addCell(cell);
				}

			if (relatorio.isMostraMargemCadastro())
				for (Integer nLoja : relatorio.getnLojas()) {
					// Margens#######################################################
					cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
					// Margins are looked up by store number in the same way as the prices, and are
					// formatted by formataNumero with the arguments 2 and '.'.
					cell.setPhrase(new Phrase(GeneralUtils.formataNumero(item.getMargensCadastro().get(nLoja), 2, '.'), fontPreta6));
					table.addCell(cell);
				}
		}

		// Add a tabela pronta no documento
		document.add(table);
	}

	/**
	 * Método Responsavel por criar O Cabecalho do documento
	 *
	 * @param empresa
	 * @param relatorio
	 * @param document
	 * @throws DocumentException
	 */
	private void criaCabecalho(Empresa empresa, RelatorioCadastroDeItens relatorio, Document document) throws DocumentException {
		// Cabeçalho do Relatório############################################################
		// Tabela contendo título do documento, emitente, data de geração e filiais
		// contempladas no relatório#########################################################

		PdfPTable table = new PdfPTable(2); // Numero de colunas
		// Two columns of equal width, so the timestamp cell and the store cell each take half the
		// row.
		table.setWidths(new int[] { 1, 1 });
		table.setWidthPercentage(100);

		PdfPCell cell = new PdfPCell();
		// The pattern gives day/month/year followed by hours, minutes and seconds on a 24-hour
		// clock.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

		BaseColor corRoxa = new BaseColor(60, 62, 148);// roxo padrao
		BaseColor corBranca = new BaseColor(255, 255, 255);// Branco
		BaseColor corCinza = new BaseColor(235, 235, 235);// Cinza claro

		Font fontBranca = new Font();
		fontBranca.setSize(10);
		fontBranca.setColor(corBranca);

		// Título do Documento
		cell.setColspan(2);
		// The title spans both columns and two rows, which makes it taller than the lines below
		// it.
		cell.setRowspan(2);
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setBackgroundColor(corRoxa);
		cell.setPhrase(new Phrase("RELATÓRIO DE CADASTRO DE ITENS", fontBranca));
		table.addCell(cell);

		Font font8 = new Font();
		font8.setSize(8);

		// Razão Social da Empresa
		cell.setColspan(2);
		cell.setRowspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setBackgroundColor(corCinza);
		// Uppercased with the default locale; a null company name throws NullPointerException
		// here.
		cell.setPhrase(new Phrase(empresa.getRazaoSocial().toUpperCase(), font8));
		table.addCell(cell);
		// The background is switched after the add, so the company row stays grey and the
		// following cells are white.
		cell.setBackgroundColor(corBranca);

		// Timestamp de geração do documento
		cell.setColspan(1);
		cell.setRowspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setPhrase(new Phrase("GERADO EM: " + sdf.format((relatorio.getData())), font8));
		table.addCell(cell);

		// Filiais incluídas no relatório
		String textoLojas = "LOJAS:";
		int tamanhoLojas = relatorio.getnLojas().size();

		// A comma goes after every store except the last. For nLojas [1, 4, 7] this gives "LOJAS:
		// 1, 4, 7"; an empty list leaves just "LOJAS:".
		for (int i = 0; i < tamanhoLojas; i++)
			if (i < tamanhoLojas - 1)
				textoLojas = textoLojas + " " + relatorio.getnLojas().get(i) + ",";
			else
				textoLojas = textoLojas + " " + relatorio.getnLojas().get(i);

		cell.setColspan(1);
		cell.setRowspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setPhrase(new Phrase(textoLojas, font8));
		table.addCell(cell);

		// Added before the separator that geraPdf writes next, so the header sits at the top.
		document.add(table);
	}
}
