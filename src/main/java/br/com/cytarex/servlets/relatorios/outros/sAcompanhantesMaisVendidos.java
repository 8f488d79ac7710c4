/*
 * Builds a report of the three products most often bought together with a given barcode in a store
 * over a date range, answering with JSON. The request dates are split into day, month and year,
 * and the range is turned into a list of months. Each month has its own schema, so two queries run
 * per month: the receipts (ccf) that contain the barcode, then every other item on each of those
 * receipts. Items are merged by code, summing quantity and value, then sorted by value, highest
 * first, and cut to three.
 */
package br.com.cytarex.servlets.relatorios.outros;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.controle.ControlePeriodoRelatorioVendas;
import br.com.cytarex.modelo.MesAno;
import br.com.cytarex.modelo.ZCupomItemAntigo;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.SessionObject;

import com.mysql.jdbc.Connection;
import com.mysql.jdbc.PreparedStatement;
import com.mysql.jdbc.ResultSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Servlet implementation class sAcompanhantesMaisVendidos
 */
@WebServlet("/restrict/relatorios/acompanhantesmaisvendidos")
public class sAcompanhantesMaisVendidos extends HttpServlet {
	private static final long serialVersionUID = 1L;

	/**
	 * Expects codigoBarra, nLoja, and data1 and data2 as dd/mm/yyyy text, read by fixed character
	 * positions. Any parse, session or SQL failure goes to the catch, which only prints the stack
	 * trace, so the response body is left empty.
	 */
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		Connection conMysql = null;
		try {
			// Lets a page on any origin call this endpoint.
			response.addHeader("Access-Control-Allow-Origin","*");
			response.setContentType("application/json");
			String codigoBarra = request.getParameter("codigoBarra");
			String data1String = request.getParameter("data1");
			String data2String = request.getParameter("data2");
			int nLoja = Integer.valueOf(request.getParameter("nLoja"));
			// Month is characters 3-4 and year is characters 6-9 of the date text.
			int mesInicio = Integer.valueOf(data1String.substring(3, 5));
			int mesFim = Integer.valueOf(data2String.substring(3, 5));
			int anoInicio = Integer.valueOf(data1String.substring(6, 10));
			int anoFim = Integer.valueOf(data2String.substring(6, 10));
			ControlePeriodoRelatorioVendas controlePeriodo = new ControlePeriodoRelatorioVendas();
			// Months are built from month and year only; the days are applied later, by the SQL
			// builders, to the first and last month.
			List<MesAno> listaMeses = controlePeriodo.geraListaDeDatasParaRelatorio(mesInicio, anoInicio, mesFim, anoFim);
			
			//quebrar datas em dia mes e ano
			int diaInicio = Integer.valueOf(data1String.substring(0, 2));
			int diaFim = Integer.valueOf(data2String.substring(0, 2));
			
			//----------------------------------------------------- Pegar conexão correspondente ao cliente da sessão ---------------------------------------------------------
			SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
			//----------------------------------------------------------------MYSQL--------------------------------------------------------------------------------------
			conMysql = (Connection) ConnectionFactory.getDBConnection( Configuration.getClientDBConf( sessionObject.getEmpresa(),"central") );
			PreparedStatement stmtMysqlCcf = null;
			PreparedStatement stmtMysqlItem = null;
			ResultSet rsMysqlCcf = null;
			ResultSet rsMysqlItem = null;
			
			// Accumulates merged items across all months and receipts, holding one entry per item
			// code after each regrouping.
			List<ZCupomItemAntigo> lista = new ArrayList<ZCupomItemAntigo>();
			
			// The index i tells the SQL builders whether this month is the first, the last, a
			// middle one or the only one, which decides the day bounds.
			for( int i = 0; i < listaMeses.size(); i++ ){
				
				MesAno mesAno = listaMeses.get(i);
							
				//-------------------------------------------------query para selecionar todos os cupons-------------------------------------------------------------------------------------
				String sqlCcf = geraSqlCcf(listaMeses.size(), diaInicio, diaFim, i, mesAno);
				
				// The first three placeholders sit inside the schema name ln?mes??, so each month
				// reads from the schema for that store and month.
				stmtMysqlCcf = (PreparedStatement) conMysql.prepareStatement(sqlCcf);
				stmtMysqlCcf.setInt(1, nLoja);
				// The two-digit month is bound one digit at a time; for month "07", parameter 2
				// gets 0 and parameter 3 gets 7.
				stmtMysqlCcf.setInt(2, Integer.valueOf(mesAno.getMesDoisDigitos().substring(0, 1)));
				stmtMysqlCcf.setInt(3, Integer.valueOf(mesAno.getMesDoisDigitos().substring(1, 2)));
				// Fourth placeholder is codigo = ?, so only receipts that contain the requested
				// barcode are returned.
				stmtMysqlCcf.setString(4, codigoBarra);
			
				rsMysqlCcf = (ResultSet) stmtMysqlCcf.executeQuery();
				
				while( rsMysqlCcf.next() ) {
					//------------------------------------------------query para selecionar os itens-------------------------------------------------------------------------------------------
					String sqlItem = geraSqlItem(listaMeses.size(), diaInicio, diaFim, i, mesAno);
					stmtMysqlItem = (PreparedStatement) conMysql.prepareStatement(sqlItem);
					stmtMysqlItem.setInt(1, nLoja);
					stmtMysqlItem.setInt(2, Integer.valueOf(mesAno.getMesDoisDigitos().substring(0, 1)));
					stmtMysqlItem.setInt(3, Integer.valueOf(mesAno.getMesDoisDigitos().substring(1, 2)));
					// Restricts items to the current receipt; parameter 5 fills codigo <> ?,
					// leaving the requested product itself out of its companions.
					stmtMysqlItem.setInt(4, rsMysqlCcf.getInt("ccf"));
					stmtMysqlItem.setString(5, codigoBarra);
				
					rsMysqlItem = (ResultSet) stmtMysqlItem.executeQuery();
					
					while( rsMysqlItem.next() ) {
						ZCupomItemAntigo cupom = new ZCupomItemAntigo();
						// The query has already summed qtd and total per code within the receipt,
						// turning decimal commas into dots first.
						cupom.setCodigoBarra(rsMysqlItem.getString("codigo"));
						cupom.setDescricao(rsMysqlItem.getString("descricao"));
						cupom.setQtd(rsMysqlItem.getDouble("qtd"));
						cupom.setValorTotal(rsMysqlItem.getDouble("total"));
						lista.add(cupom);
						
					}
					
					// Closed on every receipt, because a new statement and result set are opened
					// for each one.
					rsMysqlItem.close();
					stmtMysqlItem.close();
					
					// agrupa os itens pelo codigo somando quantidade e valor
					lista = lista.stream()
							.collect(Collectors.groupingBy(z -> z.getCodigoBarra()))
							.entrySet()
							.stream()
							.map(e -> e.getValue().stream().reduce((f1, f2) -> retornoAgrupagemtoCupons(f1, f2)))
							.map(f -> f.get())
							.collect(Collectors.toList());
					
				}
				
				//fechar abjetos utilizados
				rsMysqlCcf.close();
				stmtMysqlCcf.close();
					
			}
			
			listaMeses.clear();
			
			// Sorts by total value, descending; equal totals compare as 0 and keep their current
			// order.
			Collections.sort(lista, new Comparator<ZCupomItemAntigo>() {

				@Override
				public int compare(ZCupomItemAntigo o1, ZCupomItemAntigo o2) {
					if( o1.getValorTotal()> o2 .getValorTotal()) {
						return -1;
					} else if( o1.getValorTotal() < o2 .getValorTotal() ) {
						return 1;
					}else {
						return 0;
					}
				}

				
			});
			
			JSONArray retorno = new JSONArray();
			
			// Sends at most three items, fewer if fewer companions were found, and an empty array
			// if there were none.
			for(int i = 0; i < 3 && i < lista.size(); i++) {
				// org.json builds each object from the item's getters, so the fields sent are
				// those the item class exposes.
				JSONObject itemJson = new JSONObject(lista.get(i));
				retorno.put(itemJson);
			}
			
			lista.clear();
			response.getWriter().write( retorno.toString() );
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// If the connection was never opened, this close throws as well, and that is only
				// printed.
				conMysql.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Combines two entries of the same code for the reduce in the grouping step: code and
	 * description come from the first, while quantity and total value are summed.
	 */
	private ZCupomItemAntigo retornoAgrupagemtoCupons(ZCupomItemAntigo f1, ZCupomItemAntigo f2) {
		ZCupomItemAntigo cupomRetorno = new ZCupomItemAntigo();
		cupomRetorno.setCodigoBarra(f1.getCodigoBarra());
		cupomRetorno.setDescricao(f1.getDescricao());
		cupomRetorno.setQtd(f1.getQtd() + f2.getQtd());
		cupomRetorno.setValorTotal(f1.getValorTotal() + f2.getValorTotal());
		return cupomRetorno;
	}
	
	/**
	 * Builds the item query for one month. The first month starts on diaInicio and the last ends
	 * on diaFim, with the 01 and 31 bounds used elsewhere; a single-month range uses both given
	 * days. Placeholders, in order: store, the two month digits, receipt number, and the excluded
	 * barcode.
	 */
	private String geraSqlItem(int tamanhoLista, int diaInicio, int diaFim, int indice, MesAno mesAno) {
		String sqlMysql = "select codigo, descricao, Round(SUM(replace(qtd,',','.')), 3) as qtd, Round(SUM(replace(ValorTotal,',','.')), 2) as total from ln?mes??.zcupomitens where data between";		
		if( indice != 0 && indice != tamanhoLista - 1) {
			//meses do meio
			sqlMysql = sqlMysql + " '" + mesAno.getAno() + "-" + mesAno.getMesDoisDigitos() + "-01' and '" + mesAno.getAno() + "-" + mesAno.getMesDoisDigitos() + "-31'" + " and ccf = ? and codigo <> ? group by codigo order by descricao;";
		}  else if(indice == 0 && indice != tamanhoLista - 1) {
			//primeiro d emuitos meses
			sqlMysql = sqlMysql + " '" + mesAno.getAno() + "-" + mesAno.getMesDoisDigitos() +  "-" + diaInicio + "' and '" + mesAno.getAno() + "-" + mesAno.getMesDoisDigitos() + "-31'" + " and ccf = ? and codigo <> ? group by codigo order by descricao;";
		} else if(indice != 0 && indice == tamanhoLista - 1) {
			//ultimo de varios meses
			sqlMysql = sqlMysql + " '" + mesAno.getAno() + "-" + mesAno.getMesDoisDigitos() + "-01' and '" + mesAno.getAno() + "-" + mesAno.getMesDoisDigitos() + "-" + diaFim + "' and ccf = ? and codigo <> ? group by codigo order by descricao;";			
		} else if(indice == 0 && indice == tamanhoLista - 1) {
			//um mes so
			sqlMysql = sqlMysql + " '" + mesAno.getAno() + "-" + mesAno.getMesDoisDigitos() + "-" + diaInicio + "' and '" + mesAno.getAno() + "-" + mesAno.getMesDoisDigitos() + "-" + diaFim + "' and ccf = ? and codigo <> ? group by codigo order by descricao;";
		}
		return sqlMysql;
	}
	
	/**
	 * Builds the query that lists the distinct receipt numbers containing the barcode in one
	 * month. It chooses day bounds the same way as geraSqlItem, and its placeholders are store,
	 * the two month digits and the barcode.
	 */
	private String geraSqlCcf(int tamanhoLista, int diaInicio, int diaFim, int indice, MesAno mesAno) {
		String sqlMysql = "SELECT distinct ccf FROM ln?mes??.zcupomitens where codigo = ? and data between ";		
		if( indice != 0 && indice != tamanhoLista - 1) {
			//meses do meio
			sqlMysql = sqlMysql + "'" + mesAno.getAno() + "-" + mesAno.getMesDoisDigitos() + "-01 ' and '" + mesAno.getAno() + "-" + mesAno.getMesDoisDigitos() + "-31' order by ccf;";
		}  else if(indice == 0 && indice != tamanhoLista - 1) {
			//primeiro d emuitos meses
			sqlMysql = sqlMysql + "'" + mesAno.getAno() + "-" + mesAno.getMesDoisDigitos() +  "-" + diaInicio + "' and '" + mesAno.getAno() + "-" + mesAno.getMesDoisDigitos() + "-31' order by ccf;";
		} else if(indice != 0 && indice == tamanhoLista - 1) {
			//ultimo de varios meses
			sqlMysql = sqlMysql + "'" + mesAno.getAno() + "-" + mesAno.getMesDoisDigitos() + "-01' and '" + mesAno.getAno() + "-" + mesAno.getMesDoisDigitos() + "-" + diaFim + "' order by ccf;";			
		} else if(indice == 0 && indice == tamanhoLista - 1) {
			//um mes so
			sqlMysql = sqlMysql + "'" + mesAno.getAno() + "-" + mesAno.getMesDoisDigitos() + "-" + diaInicio + "' and '" + mesAno.getAno() + "-" + mesAno.getMesDoisDigitos() + "-" + diaFim + "' order by ccf;";
		}
		return sqlMysql;
	}

}
