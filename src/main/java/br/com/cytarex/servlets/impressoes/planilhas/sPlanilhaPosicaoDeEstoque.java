/*
 * Builds an .xlsx stock-position spreadsheet for one store and streams it back as the HTTP
 * response. service reads the request and loads items, either those whose description matches the
 * typed text or all rows filtered by stock sign. If a latest balance row exists, it looks up that
 * balance's items by barcode and merges their quantity and totals into each item. It then writes a
 * six-row merged title block, a column-title row and one row per item, starting at the row the
 * title builder returns. Each database lookup opens and closes its own connection from the
 * session's company configuration, and any exception before the response is committed becomes a
 * JSON error message.
 */
package br.com.cytarex.servlets.impressoes.planilhas;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.GeneralUtils;
import br.com.cytarex.utils.JsonUtils;
import br.com.cytarex.utils.LojaUtils;
import br.com.cytarex.utils.SessionObject;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@WebServlet("/restrict/relatorios/planilhaposicaodeestoque")
public class sPlanilhaPosicaoDeEstoque extends HttpServlet {
	private static final long serialVersionUID = -851315832793588589L;

	/**
	 * Overrides service instead of doGet or doPost, so every HTTP method lands here; the body is
	 * either the workbook bytes or a JSON error text.
	 */
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			// parâmetros
			SessionObject sessionObject = (SessionObject)request.getSession().getAttribute("sessionObject");
			// The typed text is bound unchanged to a LIKE on the item description, so without its
			// own wildcards it matches only whole descriptions.
			String itemDigitado = request.getParameter("itemDigitado");
			// Boolean.valueOf gives true only for "true" in any letter case, so a missing
			// parameter means false.
			boolean checkTodosOsItens = Boolean.valueOf(request.getParameter("checkTodosOsItens"));
			// A missing or non-numeric nLoja throws here; the outer catch sends an error message,
			// so no spreadsheet is written.
			Integer nLoja = Integer.valueOf(request.getParameter("nLoja"));
			// Read only by buscaTodos: "POSITIVO" keeps quantities of zero or more, "NEGATIVO"
			// keeps negative ones, and any other value keeps every row.
			String sinalEstoque = request.getParameter("sinalEstoque");		

			// Empty typed text with the all-items option off ends here with a JSON error, before
			// any query or spreadsheet work.
			if(itemDigitado.length() < 1 && !checkTodosOsItens) {
				response.getWriter().write(JsonUtils.getJsonError("Digíte o item ou selecione a opção Todos os Itens!").toString());
				return;
			}
			
			// dados em json
			JSONObject dados = new JSONObject();

			// itens
			JSONArray itensJson;
			if(checkTodosOsItens) 
				itensJson = buscaTodos(nLoja, sessionObject, sinalEstoque);
			else
				itensJson = buscaPorItem(nLoja, itemDigitado, sessionObject);

			// busca último balanço
			JSONObject ultimoBalancoJson = buscaUltimoBalanco(nLoja, sessionObject);
			// Null when the current month's balance table has no rows; items then never get
			// participouBalanco, and optBoolean reads its absence as false, so the balance columns
			// stay blank.
			if(ultimoBalancoJson != null) {
				// itens último balanço
				Map<String, JSONObject> map = buscaItensBalanco(ultimoBalancoJson.getInt("nBalanco"), nLoja, sessionObject);
 
				// acrescenta dados do balanço nos itens
				int tamanho = itensJson.length();
				for(int i = 0; i < tamanho; i++) {
					JSONObject itemJson = itensJson.getJSONObject(i);
					
					// Matching is by barcode only; balance rows whose barcode is not among the
					// items are ignored, and items missing from the map are marked false.
					JSONObject balancoItem = map.get(itemJson.getString("codigoBarra"));
					if(balancoItem == null)
						itemJson.put("participouBalanco", false);
					else {
						itemJson.put("participouBalanco", true);

						// These keys are only written for items in the balance, which is why
						// montaTabelaItens checks participouBalanco before reading them.
						itemJson.put("qtdBalanco", balancoItem.getDouble("qtd"));
						
						itemJson.put("totalCusto", balancoItem.getDouble("totalCusto"));						
						itemJson.put("totalVenda", balancoItem.getDouble("totalVenda"));	
						itemJson.put("totalLucro", balancoItem.getDouble("totalLucro"));
					}
				}
			}

			// busca loja
			LojaUtils lojaUtils = new LojaUtils();
			JSONObject lojaJson = lojaUtils.buscarLojaJson(nLoja, sessionObject);

			// cria dados json
			dados.put("loja", lojaJson);
			dados.put("ultimoBalanco", ultimoBalancoJson);
			dados.put("itens", itensJson);

			// Set response headers
			response.setHeader("Content-Disposition", new StringBuilder("inline; filename=\"posicao_estoque_").append(nLoja).append(".xlsx\"").toString());
			// Headers must be set before the output stream is written; for nLoja 3 the suggested
			// file name is posicao_estoque_3.xlsx.
			response.setContentType("application/vnd.ms-excel");

			// cria uma planilha
			XSSFWorkbook wb=new XSSFWorkbook();
			// Both title builders fill rows 0 to 5 and return 6, so the column-title row is row 6
			// and items start at row 7.
			XSSFSheet sheet = wb.createSheet("posicao_estoque");

			// cabeçalho
			int cursor = 0; // linha em que estamos
			// informações do cabeçalho
			if(checkTodosOsItens)
				cursor = montaCabecalhoTodosOsItens(cursor, nLoja, sheet, wb, sessionObject);
			else
				cursor = montaCabecalhoItemDigitado(cursor, nLoja, itemDigitado, sheet, wb, sessionObject);

			// monta tabela de itens
			montaTabelaItens(cursor, itensJson, sheet, wb);
			
			// ajusta as colunas
			for (int i = 0; i < 10; i++) sheet.autoSizeColumn(i);

			// escreve binário
			OutputStream out = response.getOutputStream();
			// Once the workbook bytes flush, the response is committed, so a later failure can no
			// longer be turned into the JSON error.
			wb.write(out);
			out.close();
			wb.close();
		} catch (Exception e) {
			e.printStackTrace();
			// reset clears the spreadsheet headers and any buffered bytes so the error text is not
			// sent as a file download.
			if(!response.isCommitted()) {
				response.reset();
				response.getWriter().write(JsonUtils.getJsonError("Erro ao gerar a planilha de posição de estoque!").toString());
			}
		}
	}

	// monta tabela de itens
	private int montaTabelaItens(int cursor, JSONArray itensJson, XSSFSheet sheet, XSSFWorkbook wb) throws JSONException {
		// adiciona uma linha titulo
		XSSFRow linhaTitulo = sheet.createRow(cursor);	
		// adiciona celulas na linha titulo
		XSSFCell celCodBarras = linhaTitulo.createCell(0);  // COD
		XSSFCell celDescricao = linhaTitulo.createCell(1);  // DESC
		XSSFCell celAbreviacao = linhaTitulo.createCell(2);  // ABREVIACAO
		XSSFCell celQtd = linhaTitulo.createCell(3);  // QTD ESTOQUE
		XSSFCell celCusto = linhaTitulo.createCell(4);  // CUSTO UNIT
		XSSFCell celPreco = linhaTitulo.createCell(5);  // PRECO UNIT
		XSSFCell celMargem = linhaTitulo.createCell(6);  // MARGEM
		XSSFCell celQtdBalanco = linhaTitulo.createCell(7);  // QTD TOTAL BALANCO
		XSSFCell celCustoTotalBalanco = linhaTitulo.createCell(8);  // CUSTO TOTAL BALANCO
		XSSFCell celVendaTotalBalanco = linhaTitulo.createCell(9);  // VENDA TOTAL BALANCO
		XSSFCell celLucroTotalBalanco = linhaTitulo.createCell(10);  // LUCRO TOTAL BALANCO
		
		// Moves past the title row so the first item lands directly below it.
		cursor++;

		// estilo dos títulos
		XSSFCellStyle styleRight = wb.createCellStyle();

		// a fonte é a mesma para os dois estilos de título
		Font fontSetor = wb.createFont();
		fontSetor.setBold(true);
		fontSetor.setItalic(false);
		styleRight.setFont(fontSetor);

		// estilo DIREITA
		styleRight.setAlignment(HorizontalAlignment.RIGHT);
		styleRight.setVerticalAlignment(VerticalAlignment.CENTER);					
		// The solid fill pattern is what makes the foreground color visible; without it the fill
		// color is ignored.
		styleRight.setFillForegroundColor(new XSSFColor(IndexedColors.DARK_BLUE).getIndex());
		styleRight.setFillPattern(FillPatternType.SOLID_FOREGROUND);

		// estilo ESQUERDA
		XSSFCellStyle styleLeft = wb.createCellStyle();
		styleLeft.setAlignment(HorizontalAlignment.LEFT);
		styleLeft.setVerticalAlignment(VerticalAlignment.CENTER);
		styleLeft.setFont(fontSetor);
		styleLeft.setFillForegroundColor(new XSSFColor(IndexedColors.DARK_BLUE).getIndex());
		styleLeft.setFillPattern(FillPatternType.SOLID_FOREGROUND);				

		// estiliza as celulas da linha cabeçalho
		celCodBarras.setCellStyle(styleLeft);
		celCodBarras.setCellValue("COD");

		celDescricao.setCellStyle(styleLeft);
		celDescricao.setCellValue("DESC");

		celAbreviacao.setCellStyle(styleLeft);
		celAbreviacao.setCellValue("ABREV");

		celQtd.setCellStyle(styleRight);
		celQtd.setCellValue("QTD ESTOQUE");

		celCusto.setCellStyle(styleRight);
		celCusto.setCellValue("CUSTO UNIT");

		celPreco.setCellStyle(styleRight);
		celPreco.setCellValue("PRECO UNIT");

		celMargem.setCellStyle(styleRight);
		celMargem.setCellValue("MARGEM");

		celQtdBalanco.setCellStyle(styleRight);
		celQtdBalanco.setCellValue("QTD TOT BALANÇO");

		celCustoTotalBalanco.setCellStyle(styleRight);
		celCustoTotalBalanco.setCellValue("CUSTO TOT BALANÇO");

		celVendaTotalBalanco.setCellStyle(styleRight);
		celVendaTotalBalanco.setCellValue("VENDA TOT BALANÇO");

		celLucroTotalBalanco.setCellStyle(styleRight);
		celLucroTotalBalanco.setCellValue("LUCRO TOT BALANÇO");

		// prepara styles e fontes das linhas de dados de itens
		XSSFCellStyle linhaItemStyleRight = wb.createCellStyle();

		// a fonte é a mesma para os dois estilos de item
		Font fontItem = wb.createFont();
		fontItem.setBold(false);
		fontItem.setItalic(false);
		linhaItemStyleRight.setFont(fontItem);

		// estilo do item direita
		linhaItemStyleRight.setAlignment(HorizontalAlignment.RIGHT);
		linhaItemStyleRight.setVerticalAlignment(VerticalAlignment.CENTER);		

		// estilo do item esquerda
		XSSFCellStyle linhaItemStyleLeft = wb.createCellStyle();
		linhaItemStyleLeft.setFont(fontItem);
		linhaItemStyleLeft.setAlignment(HorizontalAlignment.LEFT);
		linhaItemStyleLeft.setVerticalAlignment(VerticalAlignment.CENTER);		
		linhaItemStyleLeft.setFillBackgroundColor(new XSSFColor(Color.WHITE));

		// Writes one row per item in array order and advances cursor once per item, so an empty
		// array leaves only the title row.
		for(int i = 0; i < itensJson.length(); i++) {
			JSONObject itemJson = itensJson.getJSONObject(i);

			// adiciona uma linha de item
			XSSFRow row = sheet.createRow(cursor);
			XSSFCell cell;

			// adiciona a celula e coloca o valor

			// codigobarra
			cell = row.createCell(0);
			cell.setCellStyle(linhaItemStyleLeft);
			// org.json drops a key put with a null value, so a NULL text column from the database
			// makes getString throw here and the whole request ends in the JSON error.
			cell.setCellValue(itemJson.getString("codigoBarra"));			

			// descricao
			cell = row.createCell(1);
			cell.setCellStyle(linhaItemStyleLeft);
			cell.setCellValue(itemJson.getString("descricao"));			
			
			// abreviacao
			cell = row.createCell(2);
			cell.setCellStyle(linhaItemStyleLeft);
			cell.setCellValue(itemJson.getString("abreviacao"));			
			
			// qtd
			cell = row.createCell(3);
			cell.setCellStyle(linhaItemStyleRight);
			// Stock quantity is written as a number; an item with no stock row reaches here as
			// 0.0, because ResultSet.getDouble returns 0 for NULL.
			cell.setCellValue(itemJson.getDouble("qtd"));

			// custo
			cell = row.createCell(4);
			cell.setCellStyle(linhaItemStyleRight);
			// Cost and the columns after it are filled only for items found in the last balance;
			// the others get empty strings, and the filled ones are formatted text rather than
			// numeric cells.
			cell.setCellValue(itemJson.optBoolean("participouBalanco") ? GeneralUtils.formataMoeda(itemJson.getDouble("custo")) : "");	

			// preco
			cell = row.createCell(5);
			cell.setCellStyle(linhaItemStyleRight);
			cell.setCellValue(itemJson.optBoolean("participouBalanco") ? GeneralUtils.formataMoeda(itemJson.getDouble("preco")) : "");

			// margem
			cell = row.createCell(6);
			cell.setCellStyle(linhaItemStyleRight);
			// The margin is derived from price and cost (passed in that order) by the shared
			// helper, then formatted like the money columns.
			cell.setCellValue(itemJson.optBoolean("participouBalanco") ? GeneralUtils.formataMoeda(GeneralUtils.calculaMargemCrescimento(itemJson.getDouble("preco"), itemJson.getDouble("custo"))) : "");

			// qtd balanco
			cell = row.createCell(7);
			cell.setCellStyle(linhaItemStyleRight);
			// The balance quantity goes through the same currency formatting as the money columns.
			cell.setCellValue(itemJson.optBoolean("participouBalanco") ? GeneralUtils.formataMoeda(itemJson.getDouble("qtdBalanco")) : "");	

			// custo total balanço
			cell = row.createCell(8);
			cell.setCellStyle(linhaItemStyleRight);
			cell.setCellValue(itemJson.optBoolean("participouBalanco") ? GeneralUtils.formataMoeda(itemJson.getDouble("totalCusto")) : "");	

			// venda total balanço
			cell = row.createCell(9);
			cell.setCellStyle(linhaItemStyleRight);
			cell.setCellValue(itemJson.optBoolean("participouBalanco") ? GeneralUtils.formataMoeda(itemJson.getDouble("totalVenda")) : "");	

			// lucro tot balanço
			cell = row.createCell(10);
			cell.setCellStyle(linhaItemStyleRight);
			cell.setCellValue(itemJson.optBoolean("participouBalanco") ? GeneralUtils.formataMoeda(itemJson.getDouble("totalLucro")) : "");	

			cursor++;
		}

		// The next free row is returned, though service does not use it.
		return cursor;
	}

	// monta cabeçalho
	private int montaCabecalhoItemDigitado(int cursor, int nLoja, String itemDigitado, XSSFSheet sheet, XSSFWorkbook wb, SessionObject sessionObject) throws JSONException {
		// estilo das células cabeçalho-1
		XSSFCellStyle headerStyle = wb.createCellStyle();
		headerStyle.setAlignment(HorizontalAlignment.CENTER);
		headerStyle.setVerticalAlignment(VerticalAlignment.CENTER);					
		
		// fonte do cabeçalho
		Font headerFont = wb.createFont();
		headerFont.setBold(true);
		headerFont.setItalic(true);
		headerFont.setColor(IndexedColors.WHITE.getIndex());
		headerStyle.setFont(headerFont);
		
		headerStyle.setFillForegroundColor(new XSSFColor(IndexedColors.DARK_BLUE).getIndex());
		headerStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);

		// adiciona uma linha
		XSSFRow linha = sheet.createRow(cursor);
		XSSFCell celula;

		// adiciona a celula e coloca o valor
		celula = linha.createCell(0);
		// For store 2 named X and typed text "cafe", the cell reads "POSIÇÃO DE ESTOQUE \n  Loja 2
		// - X \n CAFE"; each builder fetches the store again instead of reusing service's
		// lojaJson.
		celula.setCellValue(new StringBuilder("POSIÇÃO DE ESTOQUE \n" + "  Loja ").append(nLoja).append(" - ")
				.append(new LojaUtils().buscarLojaJson(nLoja, sessionObject).getString("nome")).append(" \n ").append(itemDigitado.toUpperCase()).toString());
		celula.setCellStyle(headerStyle);

		// mescla as células do cabeçalho
		CellRangeAddress regiaoCabecalho = CellRangeAddress.valueOf("A1:K6");
		sheet.addMergedRegion(regiaoCabecalho);

		// Returns 6 from a starting cursor of 0, the row right after the merged block.
		cursor+=6;

		return cursor;
	}

	// monta cabeçalho
	private int montaCabecalhoTodosOsItens(int cursor, int nLoja, XSSFSheet sheet, XSSFWorkbook wb, SessionObject sessionObject) throws JSONException {

		// estilo das células cabeçalho-1
		XSSFCellStyle headerStyle = wb.createCellStyle();
		headerStyle.setAlignment(HorizontalAlignment.CENTER);
		headerStyle.setVerticalAlignment(VerticalAlignment.CENTER);					

		// fonte do cabeçalho
		Font headerFont = wb.createFont();
		headerFont.setBold(true);
		headerFont.setItalic(true);
		headerFont.setColor(IndexedColors.WHITE.getIndex());
		headerStyle.setFont(headerFont);

		headerStyle.setFillForegroundColor(new XSSFColor(IndexedColors.DARK_BLUE).getIndex());
		headerStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);

		// adiciona uma linha
		XSSFRow linha = sheet.createRow(cursor);
		XSSFCell celula;

		// adiciona a celula e coloca o valor
		celula = linha.createCell(0);
		// Same text as the typed-item title without the last line, since no item text applies.
		celula.setCellValue(new StringBuilder("POSIÇÃO DE ESTOQUE \n" + "  Loja ").append(nLoja).append(" - ")
				.append(new LojaUtils().buscarLojaJson(nLoja, sessionObject).getString("nome")).toString());
		celula.setCellStyle(headerStyle);

		// mescla as células do cabeçalho
		CellRangeAddress regiaoCabecalho = CellRangeAddress.valueOf("A1:D6");
		sheet.addMergedRegion(regiaoCabecalho);

		cursor+=6;

		return cursor;
	}

	/**
	 * Returns the newest balance row by data, or null when there is none; only the table for the
	 * current calendar month is searched.
	 */
	private JSONObject buscaUltimoBalanco(int nLoja, SessionObject sessionObject) throws Exception {
		Connection conMysql = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// busca o último balanço
			conMysql = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));
			SimpleDateFormat sdf = new SimpleDateFormat("MM");
			String mes = sdf.format(new Date());
			// The current two-digit month is appended after "ln?mes", so in March the text reads
			// "FROM ln?mes03.balanco", and nLoja is bound to the single placeholder that stays in
			// the schema name.
			String sql = new StringBuilder("SELECT * FROM ln?mes").append(mes).append(".balanco ORDER BY data DESC LIMIT 1;").toString();
			stmt = conMysql.prepareStatement(sql);
			stmt.setInt(1, nLoja);

			rs = stmt.executeQuery();

			JSONObject json = null;

			// The same formatter is reused with a new pattern to parse the stored date, which is
			// then rewritten day first by sdf2.
			sdf.applyPattern("yyyy-MM-dd");
			SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy");

			if (rs.next()) {
				json = new JSONObject();
				json.put("nBalanco", rs.getInt("nBalanco"));

				// formata data
				String data = rs.getString("data");
				// wasNull refers to the getString just before it, so a NULL date leaves "data"
				// out; a text that does not fit yyyy-MM-dd makes parse throw up to service.
				if(!rs.wasNull())
					json.put("data", sdf2.format(sdf.parse(data)));	

				json.put("historico", rs.getString("historico"));
				json.put("total", rs.getDouble("total"));
				json.put("totalCusto", rs.getDouble("totalCusto"));
				json.put("totalVenda", rs.getDouble("totalVenda"));
				json.put("totalLucro", rs.getDouble("totalLucro"));
			}

			return json;
		} finally {
			// Each close has its own try, so a null left by an earlier failure or a failing close
			// is only logged and neither skips the other closes nor replaces the original
			// exception.
			try {
				rs.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento do ResultSet em " + this.getClass());
			}

			try {
				stmt.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento do PreparedStatement em " + this.getClass());
			}

			try {
				conMysql.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento da conexão com banco de dados do cliente em " + this.getClass());
			}
		}
	}

	/**
	 * Maps barcode to that item's row in the given balance, using the same month-named schema as
	 * buscaUltimoBalanco.
	 */
	private Map<String, JSONObject> buscaItensBalanco(int nBalanco, int nLoja, SessionObject sessionObject) throws Exception {
		Connection conMysql = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("MM");	

			// conexão com o banco do cliente
			conMysql = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));

			String sql = new StringBuilder("SELECT codigobarra, descrição, qtd, totalcusto, totalVenda, totalLucro FROM ln?mes").append(sdf.format(new Date()))
					.append(".balancoprodutos").append(" WHERE nBalanco = ?;").toString();
			stmt = conMysql.prepareStatement(sql);

			// nLoja fills the placeholder inside the schema name and nBalanco the one in WHERE, in
			// that order.
			stmt.setInt(1, nLoja);  
			stmt.setInt(2, nBalanco);  
			rs = stmt.executeQuery();

			Map<String, JSONObject> map = new HashMap<String, JSONObject>();
			
			while (rs.next()) {
				JSONObject produtoBalancoJson = new JSONObject();

				produtoBalancoJson.put("codigoBarra", rs.getString("codigoBarra"));
				// Read by position because the selected column name carries an accented letter.
				produtoBalancoJson.put("descricao", rs.getString(2));
				produtoBalancoJson.put("qtd", rs.getDouble("qtd"));
				produtoBalancoJson.put("totalCusto", rs.getDouble("totalCusto"));
				produtoBalancoJson.put("totalVenda", rs.getDouble("totalVenda"));			
				produtoBalancoJson.put("totalLucro", rs.getDouble("totalLucro"));

				// With duplicate barcodes in one balance, HashMap.put keeps only the last row
				// read.
				map.put(produtoBalancoJson.getString("codigoBarra"), produtoBalancoJson);
			}

			return map;
		} finally {
			try {
				rs.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento do ResultSet em " + this.getClass());
			}

			try {
				stmt.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento do PreparedStatement em " + this.getClass());
			}

			try {
				conMysql.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento da conexão com banco de dados do cliente em " + this.getClass());
			}
		}
	}

	/**
	 * Same query as buscaTodos plus a description filter; the first three placeholders all take
	 * the store number, for the price column, cost table and stock table, and the fourth takes the
	 * typed text.
	 */
	private JSONArray buscaPorItem(Integer nLoja, String itemDigitado, SessionObject sessionObject) throws Exception {
		Connection conMysql = null;
		try {
			JSONArray itensJson = new JSONArray();
			
			// conexão com o banco do cliente
			conMysql = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));		

			PreparedStatement stmt = conMysql.prepareStatement(sqlItemDigitado);
			stmt.setInt(1, nLoja);
			stmt.setInt(2, nLoja);
			stmt.setInt(3, nLoja);		
			stmt.setString(4, itemDigitado);

			ResultSet rsMysql = stmt.executeQuery();
			
			System.out.println(stmt.toString());

			while (rsMysql.next()) {
				JSONObject itemJson = new JSONObject();
				
				itemJson.put("codigoBarra", rsMysql.getString("codigoBarra"));
				itemJson.put("descricao", rsMysql.getString("descricao"));
				itemJson.put("abreviacao", rsMysql.getString("abreviacao"));
				itemJson.put("qtd", rsMysql.getDouble("qtd"));
				
				String custoString = rsMysql.getString("custo");
				// A missing cost row gives NULL, stored as 0.0; price has no such check and goes
				// straight to badStringToDouble.
				if(rsMysql.wasNull()) 
					itemJson.put("custo", 0.0D);
				else
					itemJson.put("custo", GeneralUtils.badStringToDouble(custoString));
				
				itemJson.put("preco", GeneralUtils.badStringToDouble(rsMysql.getString("preco")));

				itensJson.put(itemJson);				
			}
			
			return itensJson;
		} finally {
			try {
				conMysql.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento da conexão com banco de dados do cliente em " + this.getClass());
			}
		}
	}
	
	/**
	 * Loads every row of sqlTodos and applies the sinalEstoque filter in Java after each row is
	 * read, not in SQL.
	 */
	private JSONArray buscaTodos(Integer nLoja, SessionObject sessionObject, String sinalEstoque) throws Exception {
		Connection conMysql = null;
		try {
			JSONArray itensJson = new JSONArray();
			
			// conexão com o banco do cliente
			conMysql = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));		

			PreparedStatement stmt = conMysql.prepareStatement(sqlTodos);
			stmt.setInt(1, nLoja);
			stmt.setInt(2, nLoja);
			stmt.setInt(3, nLoja);		

			ResultSet rsMysql = stmt.executeQuery();
			
			System.out.println(stmt.toString());

			while (rsMysql.next()) {
				JSONObject itemJson = new JSONObject();
				
				itemJson.put("codigoBarra", rsMysql.getString("codigoBarra"));
				itemJson.put("descricao", rsMysql.getString("descricao"));
				itemJson.put("abreviacao", rsMysql.getString("abreviacao"));

				double qtdEstoque = rsMysql.getDouble("qtd");
				itemJson.put("qtd", qtdEstoque);
				
				String custoString = rsMysql.getString("custo");
				if(rsMysql.wasNull()) 
					itemJson.put("custo", 0.0D);
				else
					itemJson.put("custo", GeneralUtils.badStringToDouble(custoString));
				
				itemJson.put("preco", GeneralUtils.badStringToDouble(rsMysql.getString("preco")));
				
				// A switch on a null String throws NullPointerException, so a missing sinalEstoque
				// makes the all-items request end in the JSON error; a quantity of 0 counts as
				// POSITIVO.
				switch(sinalEstoque) {
					case "POSITIVO":
						if(qtdEstoque >= 0)
							itensJson.put(itemJson);
						break;
					case "NEGATIVO":
						if(qtdEstoque < 0)
							itensJson.put(itemJson);
						break;
					default:
						itensJson.put(itemJson);
				}				
			}
			
			return itensJson;
		} finally {
			try {
				conMysql.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento da conexão com banco de dados do cliente em " + this.getClass());
			}
		}
	}

	/**
	 * The LEFT JOINs keep items with no cost or stock row, giving NULL cost and quantity; the
	 * joins compare barcodes with LIKE, and a barcode matched by several cost or stock rows yields
	 * repeated item rows.
	 */
	private String sqlTodos = "SELECT i.codigobarra AS codigoBarra, i.descricao AS descricao, i.abreviacao AS abreviacao, i.p? as preco, e.qtd AS qtd, c.custo as custo"
			+ " FROM itens i"
			+ " LEFT JOIN custoloja? c ON i.codigobarra like c.codigobarra"		
			+ " LEFT JOIN estoquen? e ON i.codigobarra like e.codigobarra"
			+ " WHERE i.coddesativado = 0;";	
	
	/**
	 * Identical to sqlTodos except for the extra description LIKE, which takes the fourth
	 * parameter.
	 */
	private String sqlItemDigitado = "SELECT i.codigobarra AS codigoBarra, i.descricao AS descricao, i.abreviacao AS abreviacao, i.p? as preco, e.qtd AS qtd, c.custo as custo"
			+ " FROM itens i"
			+ " LEFT JOIN custoloja? c ON i.codigobarra like c.codigobarra"		
			+ " LEFT JOIN estoquen? e ON i.codigobarra like e.codigobarra"
			+ " WHERE i.coddesativado = 0 AND i.descricao like ?;";
}
