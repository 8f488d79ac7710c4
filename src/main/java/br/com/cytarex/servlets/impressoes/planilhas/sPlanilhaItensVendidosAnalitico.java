package br.com.cytarex.servlets.impressoes.planilhas;

import br.com.cytarex.controle.ControlePeriodoRelatorioVendas;
import br.com.cytarex.dao.ZCupomItemAntigoDao;
import br.com.cytarex.modelo.MesAno;
import br.com.cytarex.modelo.ZCupomItemAntigo;
import br.com.cytarex.utils.LojaUtils;
import br.com.cytarex.utils.SessionObject;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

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

@WebServlet("/restrict/relatorios/excelItensVendidosAnalitico")

public class sPlanilhaItensVendidosAnalitico extends HttpServlet {

	private static final long serialVersionUID = -3195781282130643852L;

	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		try {

			response.addHeader("Access-Control-Allow-Origin", "*");
			response.setHeader("Content-Disposition", "inline; filename=\"itens_vendidos_analitico.xlsx\"");
			// This is the legacy Excel MIME type even though an .xlsx file is written. Because the
			// disposition is inline, the browser decides whether to open or download it.
			response.setContentType("application/vnd.ms-excel");

			// Criação do objeto XSSFWorkbook

			XSSFWorkbook wb = new XSSFWorkbook();
			XSSFSheet sheet = wb.createSheet("itens_vendidos_analitico");

			// ***PREPARACAO DO RELATORIO***

			JSONObject relatorioJson = new JSONObject(request.getParameter("relatorio"));

			// obtenção do objeto SessionObject
			SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");

			String data1String = relatorioJson.getString("data1");
			String data2String = relatorioJson.getString("data2");
			int nLoja = relatorioJson.getInt("loja");

			// variável que manterá o controle da linha atual
			int cursor = 0;

			// montando o cabecalho e atualizando o "cursor"
			cursor = montaCabecalho(relatorioJson, sheet, wb, cursor);

			// montando relatório
			relatorioJson = geraRelatorio(data1String, data2String, nLoja, sessionObject);

			// montando o bloco de ITENS da venda

			montaBlocoItens(relatorioJson, sheet, wb, cursor);

			// autosize da planilha
			for (int i = 0; i < 20; i++) {
				sheet.autoSizeColumn(i);
			}

			// ****RESPOSTA****

			// Resgata o OutputStream associado ao objeto response
			OutputStream out = response.getOutputStream();

			// Everything is written only after the whole sheet is built. If an exception happens
			// before this point, it is only printed, and the client gets an empty response with
			// the headers above.
			wb.write(out);

			out.close();

			wb.close();

		} catch (Exception exception) {

			exception.printStackTrace();
		}

	}

	// metodo que monta o bloco de itens
	private int montaBlocoItens(JSONObject relatorioJson, XSSFSheet sheet, XSSFWorkbook wb, int cursor)
			throws JSONException {

		//*** STYLES ***

		// cria titulos (direita)
		XSSFCellStyle linhaTitulosItemStyleRight = wb.createCellStyle();
		// cria fonte para titulos
		Font fontTitulosItem = wb.createFont();
		fontTitulosItem.setBold(true);
		fontTitulosItem.setItalic(true);
		linhaTitulosItemStyleRight.setFont(fontTitulosItem);
		// cor de fundo e alinhamento
		linhaTitulosItemStyleRight.setFillForegroundColor(new XSSFColor(IndexedColors.GREY_50_PERCENT));
		linhaTitulosItemStyleRight.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		linhaTitulosItemStyleRight.setAlignment(HorizontalAlignment.RIGHT);
		linhaTitulosItemStyleRight.setVerticalAlignment(VerticalAlignment.CENTER);
		
		// cria titulos (esquerda)
		XSSFCellStyle linhaTitulosItemStyleLeft = wb.createCellStyle();
		linhaTitulosItemStyleLeft.setFont(fontTitulosItem);
		// cor de fundo e alinhamento
		linhaTitulosItemStyleLeft.setFillForegroundColor(new XSSFColor(IndexedColors.GREY_50_PERCENT));
		linhaTitulosItemStyleLeft.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		linhaTitulosItemStyleLeft.setAlignment(HorizontalAlignment.LEFT);
		linhaTitulosItemStyleLeft.setVerticalAlignment(VerticalAlignment.CENTER);

		//*** LINHA TITULOS ***

		// linha e celula
		XSSFRow linhaItem = sheet.createRow(cursor);
		XSSFCell cell = linhaItem.createCell(0);
		cell.setCellStyle(linhaTitulosItemStyleLeft);
		// The column order must match the order the cells are filled in the loop below: 0–5 are
		// text aligned left, and 6–10 are numbers aligned right.
		cell.setCellValue("COO");

		cell = linhaItem.createCell(1);
		cell.setCellStyle(linhaTitulosItemStyleLeft);
		cell.setCellValue("NECF");

		cell = linhaItem.createCell(2);
		cell.setCellStyle(linhaTitulosItemStyleLeft);
		cell.setCellValue("DATA");

		cell = linhaItem.createCell(3);
		cell.setCellStyle(linhaTitulosItemStyleLeft);
		cell.setCellValue("HORA");

		cell = linhaItem.createCell(4);
		cell.setCellStyle(linhaTitulosItemStyleLeft);
		cell.setCellValue("COD");

		cell = linhaItem.createCell(5);
		cell.setCellStyle(linhaTitulosItemStyleLeft);
		cell.setCellValue("DESC");

		cell = linhaItem.createCell(6);
		cell.setCellStyle(linhaTitulosItemStyleRight);
		cell.setCellValue("QTD");

		cell = linhaItem.createCell(7);
		cell.setCellStyle(linhaTitulosItemStyleRight);
		cell.setCellValue("TOT VENDIDO");

		cell = linhaItem.createCell(8);
		cell.setCellStyle(linhaTitulosItemStyleRight);
		cell.setCellValue("CUST UNIT");

		cell = linhaItem.createCell(9);
		cell.setCellStyle(linhaTitulosItemStyleRight);
		cell.setCellValue("ICMS");

		cell = linhaItem.createCell(10);
		cell.setCellStyle(linhaTitulosItemStyleRight);
		cell.setCellValue("VAL ICMS");

		//Atualiza o cursor
		cursor++;

		//**FORMATADORES**
		
		DecimalFormat dfValorMonetario = new DecimalFormat ("#,##0.00"); 
		DecimalFormat dfQtd = new DecimalFormat ("0.000"); 

		//**MONTA VENDAS**
		
		//estilos da linha item
		
		//direita
		XSSFCellStyle linhaItemStyleRight = wb.createCellStyle();
		Font fontItem = wb.createFont();
		fontItem.setBold(false);
		fontItem.setItalic(false);
		
		linhaItemStyleRight.setFont(fontItem);
		linhaItemStyleRight.setAlignment(HorizontalAlignment.RIGHT);
		linhaItemStyleRight.setVerticalAlignment(VerticalAlignment.CENTER);
		
		//esquerda
		XSSFCellStyle linhaItemStyleLeft = wb.createCellStyle();
		linhaItemStyleLeft.setFont(fontItem);
		linhaItemStyleLeft.setAlignment(HorizontalAlignment.LEFT);
		linhaItemStyleLeft.setVerticalAlignment(VerticalAlignment.CENTER);
		// Setting only the background color has no visible effect without a fill pattern. The item
		// rows stay unfilled.
		linhaItemStyleLeft.setFillBackgroundColor(new XSSFColor(Color.WHITE));
	

		//jsonArrays
		JSONArray cuponsJson = relatorioJson.getJSONArray("cupons");
		
		for (int i = 0; i < cuponsJson.length(); i++) {
			
			//pega os dados do json
			JSONObject itemJson = cuponsJson.getJSONObject(i);
			
			//cria linha
			linhaItem = sheet.createRow(cursor);

			//adiciona celulas

			cell = linhaItem.createCell(0);
			cell.setCellStyle(linhaItemStyleLeft);
			cell.setCellValue(itemJson.getInt("coo"));

			cell = linhaItem.createCell(1);
			cell.setCellStyle(linhaItemStyleLeft);
			cell.setCellValue(itemJson.getInt("necf"));
			
			cell = linhaItem.createCell(2);
			cell.setCellStyle(linhaItemStyleLeft);
			cell.setCellValue(itemJson.getString("data"));
			
			cell = linhaItem.createCell(3);
			cell.setCellStyle(linhaItemStyleLeft);
			cell.setCellValue(itemJson.getString("hora"));
			
			cell = linhaItem.createCell(4);
			cell.setCellStyle(linhaItemStyleLeft);
			cell.setCellValue(itemJson.getString("codigoBarra"));

			cell = linhaItem.createCell(5);
			cell.setCellStyle(linhaItemStyleLeft);
			cell.setCellValue(itemJson.getString("descricao"));		

			cell = linhaItem.createCell(6);
			cell.setCellStyle(linhaItemStyleRight);
			// Numbers are written as formatted text, so Excel cannot sum these cells. The
			// formatting uses the server's default locale for its separators.
			cell.setCellValue(dfQtd.format(itemJson.getDouble("qtd")));		
			
			cell = linhaItem.createCell(7);
			cell.setCellStyle(linhaItemStyleRight);
			cell.setCellValue(dfValorMonetario.format(itemJson.getDouble("valorTotal")));
			
			cell = linhaItem.createCell(8);
			cell.setCellStyle(linhaItemStyleRight);
			cell.setCellValue(dfValorMonetario.format(itemJson.getDouble("custoUnitario")));		
			
			cell = linhaItem.createCell(9);
			cell.setCellStyle(linhaItemStyleRight);
			// The percentage is read with getInt, so its fraction is dropped: 18.0 shows as 18,
			// and 7.5 would show as 7.
			cell.setCellValue(itemJson.getInt("icms"));		
			
			cell = linhaItem.createCell(10);
			cell.setCellStyle(linhaItemStyleRight);
			cell.setCellValue(dfValorMonetario.format(itemJson.getDouble("valorIcms")));		
			
			//Atualiza o cursor
			cursor++;

		}
		
		return cursor;

	}

	// metodo que monta o cabecalho
	private int montaCabecalho(JSONObject relatorioJson, XSSFSheet sheet, XSSFWorkbook wb, int cursor)
			throws JSONException {

		// cabecalho
		XSSFCellStyle headerStyle = wb.createCellStyle();
		headerStyle.setAlignment(HorizontalAlignment.CENTER);
		headerStyle.setVerticalAlignment(VerticalAlignment.CENTER);

		// fonte do cabecalho
		Font headerFont = wb.createFont();
		headerFont.setBold(true);
		headerFont.setItalic(true);
		headerFont.setColor(IndexedColors.WHITE.getIndex());

		// estilo do header
		headerStyle.setFont(headerFont);
		headerStyle.setFillForegroundColor(new XSSFColor(IndexedColors.DARK_BLUE));
		headerStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);

		headerStyle.setWrapText(true);

		// cria linha e celula do cabecalho
		XSSFRow linha = sheet.createRow(cursor);
		XSSFCell celula = linha.createCell(0);
		// The "\n" breaks only show as separate lines because the header style sets wrap text.
		celula.setCellValue("Loja " 
				+ relatorioJson.getInt("loja") 
				+ " \n " 
				+ "ITENS VENDIDOS (ANALÍTICO)"
				+ " \n " 
				+ relatorioJson.getString("data1") 
				+ " ATÉ " 
				+ relatorioJson.getString("data2"));
		celula.setCellStyle(headerStyle);

		//***MESCLAGEM DA CELULA DO CABECALHO***

		CellRangeAddress regiaoCabecalho = CellRangeAddress.valueOf("A1:K6");

		sheet.addMergedRegion(regiaoCabecalho);
		
		//atualiza o cursor
		cursor = 6;
		
		return cursor;
	}

	// metodo que gera o relatorio
		private JSONObject geraRelatorio(String data1String, String data2String, int nLoja, SessionObject sessionObject) throws Exception{
			
			try {
				
				//parser de datas no formato dd/MM/yyyy
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
				
				
				//**VALIDAÇÕES**
								
				//verifica se as datas tem tamanho de data valida
				if ((data1String.length() != 10) || (data2String.length() != 10)) {
					System.err.println("Data inválida!");
					throw new Exception();
				}

				//verifica se data 1 é posterior à data 2
				if (sdf.parse(data1String).after(sdf.parse(data2String))) {
					System.err.println("Data inválida!");
					throw new Exception();
				} 
				
				//**INICIALIZA OS OBJETOS PARA SOLICITAR VENDAS**
				
				//dia inicial
				int diaInicio = Integer.valueOf(data1String.substring(0, 2));
				//dia final
				int diaFim = Integer.valueOf(data2String.substring(0, 2));
				//mes inicial
				int mesInicio = Integer.valueOf(data1String.substring(3, 5));
				//mes final
				int mesFim = Integer.valueOf(data2String.substring(3, 5));
				//ano inicial
				int anoInicio = Integer.valueOf(data1String.substring(6, 10));
				//ano fim
				int anoFim = Integer.valueOf(data2String.substring(6, 10));
													
				//**INICIALIZA CONTROLE DE DATAS**

				//lista com as vendas buscadas
				List<ZCupomItemAntigo> cupons = new ArrayList<ZCupomItemAntigo>();				
				
				//**RESOLVE A QUANTIDADE DE VENDAS QUE PRECISAM SER SOLICITADAS**

				//ControlePeriodoRelatorioVendas é quem determina o numero de requests necessarias
						
				//devolve uma lista de MesAno para controle da busca de vendas
				List<MesAno> listaMeses = new ControlePeriodoRelatorioVendas().geraListaDeDatasParaRelatorio(mesInicio, anoInicio, mesFim, anoFim);
				
				// There is one query per month in the list, and the results are added in month
				// order before sorting.
				ZCupomItemAntigoDao daoZcupom = new ZCupomItemAntigoDao();
				
				//inicializa variaveis para as datas de inicio e fim para solicitar vendas no banco
				Date dataInicio = null;
				Date dataFim = null;
				
				//itera a lista de meses solicitando as vendas
				for (int indice = 0; indice < listaMeses.size(); indice++) {
					
					MesAno mesAno = listaMeses.get(indice);

					// The four branches cover every position in the month list. Only the first
					// month starts on the requested day, and only the last month ends on the
					// requested day. Months in between run from the 1st to their last day.
					if ((indice != 0) && (indice != (listaMeses.size()-1))) {
													
						// se o mes NÃO for o primeiro nem o ultimo item
						dataInicio = sdf.parse( "01" + "/" + mesAno.getMes() + "/" + mesAno.getAno());
						// dataInicio is always the 1st here, so the end is the last day of that
						// same month, for example 29 for February of a leap year.
						dataFim = ultimoDiaDoMes(dataInicio);

						//adiciona a busca atual de vendas
						cupons.addAll(daoZcupom.buscarVendas(sessionObject, dataInicio, dataFim, nLoja));
						
					} else if ((indice == 0) && (indice != (listaMeses.size()-1))) {
						
						//se for o primeiro item MAS NÃO for o último
						dataInicio = sdf.parse(diaInicio + "/" + mesAno.getMes() + "/" + mesAno.getAno());
						dataFim = ultimoDiaDoMes(dataInicio);
						
						//adiciona a reques tatual de vendas
						cupons.addAll(daoZcupom.buscarVendas(sessionObject, dataInicio, dataFim, nLoja));
						
					} else if ((indice != 0) && (indice == (listaMeses.size()-1))){
						
						//se for o último item MAS NÃO for o primeiro
						dataInicio = sdf.parse( "01" + "/" + mesAno.getMes() + "/" + mesAno.getAno());
						// For the last month the end date is midnight of the requested day.
						// Whether sales later that day are included depends on how buscarVendas
						// compares dates.
						dataFim = sdf.parse( diaFim + "/" + mesAno.getMes() + "/" + mesAno.getAno());
						
						//adiciona a reques tatual de vendas
						cupons.addAll(daoZcupom.buscarVendas(sessionObject, dataInicio, dataFim, nLoja));
						
					} else if ((indice == 0) && (indice == (listaMeses.size()-1))) {

						//se for o primeiro e o último
						dataInicio = sdf.parse( diaInicio + "/" + mesAno.getMes() + "/" + mesAno.getAno());
						dataFim = sdf.parse( diaFim + "/" + mesAno.getMes() + "/" + mesAno.getAno());
						
						//adiciona a reques tatual de vendas
						cupons.addAll(daoZcupom.buscarVendas(sessionObject, dataInicio, dataFim, nLoja));

					}

				} //fim do for que controla as requests
				
				//ordena a lista de vendas por data e hora
				cupons.sort(new Comparator<ZCupomItemAntigo>() {
					@Override
					public int compare(ZCupomItemAntigo o1, ZCupomItemAntigo o2) {
						// Sorts by date, then by the hora value. Hora is compared with its own
						// compareTo, so if it is a string, the order is only chronological when
						// every hour has the same zero-padded format.
						int comp = o1.getData().compareTo(o2.getData());
						if (comp == 0)
							return o1.getHora().compareTo(o2.getHora());
						else
							return comp;
					}
				});
				
				//Cria o JSONArray para os ITENS
				
				JSONArray cuponsJson = new JSONArray();
				
				double porcentagemIcms = 0.0;
				double totalIcms = 0.0;
				double totalVendido = 0.0;
				
				for (ZCupomItemAntigo cupom : cupons) {
					
					JSONObject cupomJson = new JSONObject();
					
					cupomJson.put("coo", cupom.getCoo());
					cupomJson.put("necf", cupom.getNecf());
					cupomJson.put("data", sdf.format(cupom.getData()));
					cupomJson.put("hora", cupom.getHora());
					cupomJson.put("codigoBarra", cupom.getCodigoBarra());
					cupomJson.put("descricao", cupom.getDescricao());
					cupomJson.put("qtd", cupom.getQtd());
					cupomJson.put("valorTotal", cupom.getValorTotal());
					// Unit cost is total cost divided by quantity. With a quantity of 0 the unit
					// cost is written as 0, since org.json refuses non-finite numbers.
					cupomJson.put("custoUnitario", (cupom.getQtd() != 0) ? cupom.getCusto()/cupom.getQtd() : 0.0);
					
					//obtém a porcentagem de icms
					porcentagemIcms = calcularPorcentagemIcms(cupom.getAlq());
										
					//coloca a porcentagem de icms no json
					cupomJson.put("icms", porcentagemIcms);
					
					//coloca o valor de icms no json
					cupomJson.put("valorIcms", (porcentagemIcms*cupom.getValorTotal()/100));
					
					cuponsJson.put(cupomJson);
					
					//atualiza o total do icms
					totalIcms += cupomJson.getDouble("valorIcms");
					
					//atualiza o total valor de itens vendidos da loja
					totalVendido += cupom.getValorTotal();
					
				}
				
				//libera a lista que contém as vendas original
				cupons.clear();
				
				// *** JSON COM DADOS DA LOJA ***

				JSONObject retornoJson = new JSONObject();
				
				retornoJson.put("loja", new LojaUtils().buscarLojaJson(nLoja, sessionObject));

				// ****************

				retornoJson.put("cupons", cuponsJson);
				
				// These totals are sent in the returned JSON, but montaBlocoItens writes no row
				// for them.
				retornoJson.put("totalIcms", totalIcms);
				retornoJson.put("totalVendido", totalVendido);
				
				return retornoJson;			
				
			} catch (Exception exception) {
				//imprime o erro
				exception.printStackTrace();
				//repassa para a funcao que está processando o request
				throw new Exception();
			}
			
		}

		//devolve a data do último dia do mês da data informada
		private Date ultimoDiaDoMes(Date data) {
			Calendar calendario = Calendar.getInstance();
			calendario.setTime(data);
			calendario.set(Calendar.DAY_OF_MONTH, calendario.getActualMaximum(Calendar.DAY_OF_MONTH));
			return calendario.getTime();
		}
		
		//metodo que calcula a porcentagem de ICMS da venda
		
		public double calcularPorcentagemIcms(String alq) {

			// inicia a variavel de retorno
			double retorno = 0.0;

			//obtém a posição do índice em que T ocorre
			int indexT = alq.indexOf("T");
			
			//verifica se teve pelo menos uma ocorrência
			if (indexT != -1) {
				
				//obtém somente a parte da string que é o ICMS
				String substringAux = alq.substring((indexT+1), alq.length());
				
				//garante que o tamanho é 4
				if (substringAux.length() == 4) {
					// Turns the four digits after the last-found "T" into a percentage with two
					// decimals, e.g. "T1800" gives "18.00" = 18.0 and "T0700" gives 7.0. If there
					// is no "T", or the part after the first "T" is not exactly four characters,
					// the result stays 0.0.
					substringAux = substringAux.substring(0,2) + "." + substringAux.substring(2,4);
					retorno = Double.valueOf(substringAux);
				}

			}

			return retorno;
		}
	
}
