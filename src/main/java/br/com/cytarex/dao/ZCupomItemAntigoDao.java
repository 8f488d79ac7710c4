/*
 * Reads sale-item rows for one store from per-month MySQL tables and maps each row onto a
 * ZCupomItemAntigo. Every query names its table through placeholders: the store number and two
 * month digits are bound as integers to form the schema name, and the date, coo or necf filters
 * follow. Each public method opens its own connection from the "central" configuration of the
 * session's company, reads all rows, closes the connection on its normal path and returns a new
 * list, so no state is kept between calls. Numbers stored as text with a decimal comma are
 * converted either in SQL or in Java. Cost comes from the row when positive, else from a per-code
 * cost map times quantity, and the monthly total method then sums rows per code and sorts them by
 * description.
 */
package br.com.cytarex.dao;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.modelo.ZCupomItemAntigo;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.GeneralUtils;
import br.com.cytarex.utils.SessionObject;

import com.mysql.jdbc.Connection;
import com.mysql.jdbc.PreparedStatement;
import com.mysql.jdbc.ResultSet;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Has no fields, so one instance can serve any number of calls and the methods do not depend on
 * each other or on call order.
 */
@Deprecated
public class ZCupomItemAntigoDao {
	
	/**
	 * Returns the non-cancelled items dated between dataInicio and dataFim, ordered by coo then
	 * necf, read from the table of dataInicio's month only. Any failure is printed and rethrown as
	 * a RuntimeException that carries no cause, and the finally block always tries to close the
	 * connection.
	 */
	public List<ZCupomItemAntigo> buscarVendas(SessionObject sessionObject, Date dataInicio, Date dataFim, int nLoja) {

		Connection conMysql = null;
		try {

			List<ZCupomItemAntigo> lista = new ArrayList<ZCupomItemAntigo>();
			conMysql = (Connection) ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));
			// The SQL turns text such as "1.234,56" into 1234.56: dots used as thousands
			// separators are removed, the comma becomes the decimal point, and the cast keeps two
			// decimals for quantity, unit value and total.
			String sqlMysql = "select necf, ccf, coo, codigo as codigoBarra, descricao, data, hora, alq, custo, cast(replace(replace(valorTotal,'.',''),',','.') as decimal(10, 2)) as valorTotal, cast(replace(replace(valorUnitario,'.',''),',','.') as decimal(10, 2)) as valorUnitario, unidade, cast(replace(replace(qtd,'.',''),',','.') as decimal(10, 2)) as qtd from ln?mes??.zcupomitens where indCancel = 'N' and data between ? and ? order by coo, necf;";
			PreparedStatement stmtMysql = (PreparedStatement) conMysql.prepareStatement(sqlMysql);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String dataStringAmericana = sdf.format(dataInicio);
			
			// Placeholders 1 to 3 belong to the schema name, not to the WHERE clause: the store
			// number, then the two digits of the month. The date bounds are therefore placeholders
			// 4 and 5.
			stmtMysql.setInt(1, nLoja);
			// In "yyyy-MM-dd", characters 5 and 6 are the month digits, so month 03 binds 0 and 3.
			// Only dataInicio's month picks the table, so rows of a later month inside the range
			// are not read.
			stmtMysql.setInt(2, Integer.valueOf(dataStringAmericana.substring(5, 6)));
			stmtMysql.setInt(3, Integer.valueOf(dataStringAmericana.substring(6, 7)));
			stmtMysql.setDate(4, new java.sql.Date(dataInicio.getTime()));
			stmtMysql.setDate(5, new java.sql.Date(dataFim.getTime()));
			ResultSet rsMysql = (ResultSet) stmtMysql.executeQuery();
			
			// Built from the same open connection and looked up below by item code; it supplies a
			// unit cost only for rows whose own cost is not positive.
			HashMap<String, Double> mapCustos = GeneralUtils.mapeiaCustoEmItens(conMysql);
			
			while (rsMysql.next()) {
				
				ZCupomItemAntigo cupom = new ZCupomItemAntigo();
				cupom.setCcf(rsMysql.getInt("ccf"));
				cupom.setCoo(rsMysql.getInt("coo"));
				cupom.setNecf(rsMysql.getInt("necf"));
				cupom.setCodigoBarra(rsMysql.getString("codigoBarra"));
				cupom.setDescricao(rsMysql.getString("descricao"));
				cupom.setHora(rsMysql.getString("hora"));
				// Reuses the same "yyyy-MM-dd" formatter, so the data column must hold text in
				// that shape; anything else throws ParseException, which the catch turns into a
				// RuntimeException.
				cupom.setData(sdf.parse(rsMysql.getString("data")));
				cupom.setAlq(rsMysql.getString("alq"));
								
				// A positive stored cost is taken as the line's cost. Otherwise the mapped unit
				// cost is multiplied by the quantity, e.g. 2.5 for 4 units gives 10.0, and a code
				// missing from the map gets 0.0.
				if (rsMysql.getDouble("custo") > 0.0) {
					
					cupom.setCusto(rsMysql.getDouble("custo"));
					
				} else {
					
					Double custo = mapCustos.get(cupom.getCodigoBarra());
					cupom.setCusto( custo != null ? custo * rsMysql.getDouble("qtd") : 0.0);
				}
				
				cupom.setValorTotal(rsMysql.getDouble("valorTotal"));
				cupom.setValorUnitario(rsMysql.getDouble("valorUnitario"));
				cupom.setUnidade(rsMysql.getString("unidade"));
				cupom.setQtd(rsMysql.getDouble("qtd"));
				lista.add(cupom);	
				

			}
			
			rsMysql.close();
			stmtMysql.close();
		
			return lista;
			
		} catch (Exception e) {

			e.printStackTrace();
			throw new RuntimeException();
		
		} finally {
			
				// If getDBConnection failed, conMysql is still null; close then throws, the inner
				// catch only prints it, and the caller still receives the RuntimeException from
				// the outer catch.
				try {
			
					conMysql.close();
				
				} catch (Exception e) {
				
					System.err.println("Erro no fechamento da conexão com banco de dados em br.com.bi.dao.ZCupomItemDao (buscarVendas). Mensagem : " + e.getMessage());
				}
			
		}

	}

	/**
	 * Returns every item in the date range, cancelled ones included with their indCancel flag,
	 * ordered by necf and carrying sector and subsector codes. Checked exceptions reach the caller
	 * directly.
	 */
	public List<ZCupomItemAntigo> buscarCuponsPorData(SessionObject sessionObject, java.util.Date data, java.util.Date data2, int nLoja) throws SQLException, ConnectionException {

		String sqlMysql = "select nreg, necf, ccf, coo, nitem, codigo, descricao, qtd, unidade, valorUnitario, valorTotal, alq, indCancel, hora, codSetor, codSubSetor, data from ln?mes??.zcupomitens where data between ? and ? order by necf;";
		
		Connection conMysql = (Connection) ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));
		PreparedStatement stmtMysql = (PreparedStatement) conMysql.prepareStatement(sqlMysql);
		stmtMysql.setInt(1, nLoja);
		
		// In "dd/MM/yyyy", characters 3 and 4 are the month digits, so month 11 binds 1 and 1. As
		// above, only the first date's month chooses the table.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		String dataString = sdf.format(data);
		stmtMysql.setInt(2, Integer.valueOf(dataString.substring(3, 4)));
		stmtMysql.setInt(3, Integer.valueOf(dataString.substring(4, 5)));
		
		stmtMysql.setDate(4, new java.sql.Date(data.getTime()));
		stmtMysql.setDate(5, new java.sql.Date(data2.getTime()));
		ResultSet rsMysql = (ResultSet) stmtMysql.executeQuery();
		// Prints the statement text to standard error on every call.
		System.err.println("Query de buscarCuponsPorData : ZCupomItemDao = " + rsMysql.getStatement().toString());
		
		List<ZCupomItemAntigo> lista = new ArrayList<ZCupomItemAntigo>();
		
		while (rsMysql.next()) {

			ZCupomItemAntigo cupom = new ZCupomItemAntigo();
			
			cupom.setNecf(rsMysql.getInt("necf"));
			cupom.setCoo(rsMysql.getInt("coo"));
			cupom.setCcf(rsMysql.getInt("ccf"));
			cupom.setNitem(rsMysql.getInt("nitem"));
			cupom.setCodigoBarra(rsMysql.getString("codigo"));
			cupom.setDescricao(rsMysql.getString("descricao"));
			// Thousands dots are dropped and the decimal comma is converted here. "1.234,5" becomes
			// 1234.5, and any other text that Double.valueOf cannot read throws.
			cupom.setQtd(Double.valueOf(rsMysql.getString("qtd").replace(".", "").replace(",", ".")));
			cupom.setUnidade(rsMysql.getString("unidade"));
			// Same conversion as for qtd; a null column makes replace throw NullPointerException,
			// which ends the whole call.
			cupom.setValorUnitario(Double.valueOf(rsMysql.getString("valorUnitario").replace(".", "").replace(",", ".")));
			cupom.setValorTotal(Double.valueOf(rsMysql.getString("valorTotal").replace(".", "").replace(",", ".")));
			cupom.setAlq(rsMysql.getString("alq"));
			cupom.setIndCancel(rsMysql.getString("indcancel"));
			cupom.setHora(rsMysql.getString("hora"));
			// Read as a SQL date here, whereas buscarVendas parses the column text.
			cupom.setData(rsMysql.getDate("data"));
			cupom.setCodSetor(rsMysql.getInt("codSetor"));
			cupom.setCodSubSetor(rsMysql.getInt("codSubSetor"));
			
			lista.add(cupom);	
			
		}
		
		rsMysql.close();
		stmtMysql.close();
		conMysql.close();

		return lista;
		
	}

	/**
	 * Same as buscarCuponsPorData with an extra coo filter bound as placeholder 6; sector codes
	 * are not read.
	 */
	public List<ZCupomItemAntigo> buscarCuponsPorDataECoo(SessionObject sessionObject, java.util.Date data, java.util.Date data2, int nLoja, int coo) throws SQLException, ConnectionException {
		
		String sqlMysql = "select nreg, necf, ccf, coo, nitem, codigo, descricao, qtd, unidade, valorUnitario, valorTotal, alq, indCancel, data, hora from ln?mes??.zcupomitens where data between ? and ? and coo=? order by necf;";
		
		Connection conMysql = (Connection) ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));
		PreparedStatement stmtMysql = (PreparedStatement) conMysql.prepareStatement(sqlMysql);
		stmtMysql.setInt(1, nLoja);
		
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		String dataString = sdf.format(data);
		stmtMysql.setInt(2, Integer.valueOf(dataString.substring(3, 4)));
		stmtMysql.setInt(3, Integer.valueOf(dataString.substring(4, 5)));
		stmtMysql.setDate(4, new java.sql.Date(data.getTime()));
		stmtMysql.setDate(5, new java.sql.Date(data2.getTime()));
		stmtMysql.setInt(6, coo);
		// Prints the bound statement to standard output before it runs.
		System.out.println(stmtMysql.toString());

		ResultSet rsMysql = (ResultSet) stmtMysql.executeQuery();
		List<ZCupomItemAntigo> lista = new ArrayList<ZCupomItemAntigo>();
		
		while (rsMysql.next()) {

			ZCupomItemAntigo cupom = new ZCupomItemAntigo();
			cupom.setNecf(rsMysql.getInt("necf"));
			cupom.setCoo(rsMysql.getInt("coo"));
			cupom.setCcf(rsMysql.getInt("ccf"));
			cupom.setNitem(rsMysql.getInt("nitem"));
			cupom.setCodigoBarra(rsMysql.getString("codigo"));
			cupom.setDescricao(rsMysql.getString("descricao"));
			cupom.setQtd(Double.valueOf(rsMysql.getString("qtd").replace(".", "").replace(",", ".")));
			cupom.setUnidade(rsMysql.getString("unidade"));
			cupom.setValorUnitario(Double.valueOf(rsMysql.getString("valorUnitario").replace(".", "").replace(",", ".")));
			cupom.setValorTotal(Double.valueOf(rsMysql.getString("valorTotal").replace(".", "").replace(",", ".")));
			cupom.setAlq(rsMysql.getString("alq"));
			cupom.setIndCancel(rsMysql.getString("indcancel"));
			cupom.setData(rsMysql.getDate("data"));
			cupom.setHora(rsMysql.getString("hora"));
			lista.add(cupom);	
			
		}
		
		rsMysql.close();
		stmtMysql.close();
		conMysql.close();

		return lista;
		
	}


	/**
	 * Filters by necf as placeholder 6. The query has no ORDER BY, so rows come in whatever order
	 * the database returns them.
	 */
	public List<ZCupomItemAntigo> buscarCuponsPorDataENecf(SessionObject sessionObject, java.util.Date data, java.util.Date data2, int nLoja, int necf) throws SQLException, ConnectionException {

		String sqlMysql = "select nreg, necf, ccf, coo, nitem, codigo, descricao, qtd, unidade, valorUnitario, valorTotal, alq, indCancel, data, hora from ln?mes??.zcupomitens where data between ? and ? and necf=?;";

		Connection conMysql = (Connection) ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));
		PreparedStatement stmtMysql = (PreparedStatement) conMysql.prepareStatement(sqlMysql);
		stmtMysql.setInt(1, nLoja);

		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		String dataString = sdf.format(data);
		stmtMysql.setInt(2, Integer.valueOf(dataString.substring(3, 4)));
		stmtMysql.setInt(3, Integer.valueOf(dataString.substring(4, 5)));
		stmtMysql.setDate(4, new java.sql.Date(data.getTime()));
		stmtMysql.setDate(5, new java.sql.Date(data2.getTime()));
		stmtMysql.setInt(6, necf);
		System.out.println(stmtMysql.toString());

		ResultSet rsMysql = (ResultSet) stmtMysql.executeQuery();
		List<ZCupomItemAntigo> lista = new ArrayList<ZCupomItemAntigo>();

		while (rsMysql.next()) {

			ZCupomItemAntigo cupom = new ZCupomItemAntigo();
			cupom.setNecf(rsMysql.getInt("necf"));
			cupom.setCoo(rsMysql.getInt("coo"));
			cupom.setCcf(rsMysql.getInt("ccf"));
			cupom.setNitem(rsMysql.getInt("nitem"));
			cupom.setCodigoBarra(rsMysql.getString("codigo"));
			cupom.setDescricao(rsMysql.getString("descricao"));
			cupom.setQtd(Double.valueOf(rsMysql.getString("qtd").replace(".", "").replace(",", ".")));
			cupom.setUnidade(rsMysql.getString("unidade"));
			cupom.setValorUnitario(Double.valueOf(rsMysql.getString("valorUnitario").replace(".", "").replace(",", ".")));
			cupom.setValorTotal(Double.valueOf(rsMysql.getString("valorTotal").replace(".", "").replace(",", ".")));
			cupom.setAlq(rsMysql.getString("alq"));
			cupom.setIndCancel(rsMysql.getString("indcancel"));
			cupom.setData(rsMysql.getDate("data"));
			cupom.setHora(rsMysql.getString("hora"));
			lista.add(cupom);	

		}

		rsMysql.close();
		stmtMysql.close();
		conMysql.close();

		return lista;

	}

	/**
	 * Combines both filters, necf as placeholder 6 and coo as placeholder 7, over the first date's
	 * month table.
	 */
	public List<ZCupomItemAntigo> buscarCuponsPorDataNecfECoo(SessionObject sessionObject, java.util.Date data, java.util.Date data2, int nLoja, int necf, int coo) throws SQLException, ConnectionException {

		String sqlMysql = "select nreg, necf, coo, ccf, nitem, codigo, descricao, qtd, unidade, valorUnitario, valorTotal, alq, indCancel, data, hora from ln?mes??.zcupomitens where data between ? and ? and necf=? and coo=?;";

		Connection conMysql = (Connection) ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));
		PreparedStatement stmtMysql = (PreparedStatement) conMysql.prepareStatement(sqlMysql);
		stmtMysql.setInt(1, nLoja);

		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		String dataString = sdf.format(data);
		stmtMysql.setInt(2, Integer.valueOf(dataString.substring(3, 4)));
		stmtMysql.setInt(3, Integer.valueOf(dataString.substring(4, 5)));
		stmtMysql.setDate(4, new java.sql.Date(data.getTime()));
		stmtMysql.setDate(5, new java.sql.Date(data2.getTime()));
		stmtMysql.setInt(6, necf);
		stmtMysql.setInt(7, coo);
		System.out.println(stmtMysql.toString());

		ResultSet rsMysql = (ResultSet) stmtMysql.executeQuery();
		List<ZCupomItemAntigo> lista = new ArrayList<ZCupomItemAntigo>();

		while (rsMysql.next()) {

			ZCupomItemAntigo cupom = new ZCupomItemAntigo();
			cupom.setNecf(rsMysql.getInt("necf"));
			cupom.setCoo(rsMysql.getInt("coo"));
			cupom.setCcf(rsMysql.getInt("ccf"));
			cupom.setNitem(rsMysql.getInt("nitem"));
			cupom.setCodigoBarra(rsMysql.getString("codigo"));
			cupom.setDescricao(rsMysql.getString("descricao"));
			cupom.setQtd(Double.valueOf(rsMysql.getString("qtd").replace(".", "").replace(",", ".")));
			cupom.setUnidade(rsMysql.getString("unidade"));
			cupom.setValorUnitario(Double.valueOf(rsMysql.getString("valorUnitario").replace(".", "").replace(",", ".")));
			cupom.setValorTotal(Double.valueOf(rsMysql.getString("valorTotal").replace(".", "").replace(",", ".")));
			cupom.setAlq(rsMysql.getString("alq"));
			cupom.setIndCancel(rsMysql.getString("indcancel"));
			cupom.setData(rsMysql.getDate("data"));
			cupom.setHora(rsMysql.getString("hora"));
			lista.add(cupom);	

		}

		rsMysql.close();
		stmtMysql.close();
		conMysql.close();

		return lista;

	}


	/**
	 * Searches the store's twelve month tables for items with the given necf and coo, with no date
	 * filter, and appends the results in month order from 1 to 12.
	 */
	public List<ZCupomItemAntigo> buscarCuponsPorNecfECoo(SessionObject sessionObject, int nLoja, int necf, int coo) throws SQLException, ConnectionException {

		String sqlMysql = "select nreg, necf, coo, ccf, nitem, codigo, descricao, qtd, unidade, valorUnitario, valorTotal, alq, indCancel, data, hora from ln?mes??.zcupomitens where necf=? and coo=?;";

		Connection conMysql = (Connection) ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));
		PreparedStatement stmtMysql = (PreparedStatement) conMysql.prepareStatement(sqlMysql);
		ResultSet rsMysql = null;
		List<ZCupomItemAntigo> lista = new ArrayList<ZCupomItemAntigo>();

		//Busca na tabela de cada um dos 12 meses
		for ( int auxiliar = 1; auxiliar <= 12; auxiliar++) {
			
			int mes = auxiliar;
			
			// The same statement is reused each pass, so all five placeholders are bound again
			// before every execution.
			stmtMysql.setInt(1, nLoja);

			// Single-digit months get a leading 0, e.g. 7 binds 0 and 7. Two-digit months are
			// split into their characters, e.g. 12 binds 1 and 2.
			if (mes < 10) {

				stmtMysql.setInt(2, 0);
				stmtMysql.setInt(3, mes);

			} else {

				stmtMysql.setInt(2, Integer.valueOf(String.valueOf(mes).substring(0, 1)));
				stmtMysql.setInt(3, Integer.valueOf(String.valueOf(mes).substring(1, 2)));

			}

			stmtMysql.setInt(4, necf);
			stmtMysql.setInt(5, coo);
			System.out.println("Query buscarCuponsPorNecfECoo : ZCupomItemDao = " + stmtMysql.toString());
			
			// A month whose query fails is reported without the exception text, and the loop goes
			// on, so the list holds rows from the months that succeeded.
			try {
				
				rsMysql = (ResultSet) stmtMysql.executeQuery();

				while (rsMysql.next()) {


					ZCupomItemAntigo cupom = new ZCupomItemAntigo();
					cupom.setNecf(rsMysql.getInt("necf"));
					cupom.setCoo(rsMysql.getInt("coo"));
					cupom.setCcf(rsMysql.getInt("ccf"));
					cupom.setNitem(rsMysql.getInt("nitem"));
					cupom.setCodigoBarra(rsMysql.getString("codigo"));
					cupom.setDescricao(rsMysql.getString("descricao"));
					cupom.setQtd(Double.valueOf(rsMysql.getString("qtd").replace(".", "").replace(",", ".")));
					cupom.setUnidade(rsMysql.getString("unidade"));
					cupom.setValorUnitario(Double.valueOf(rsMysql.getString("valorUnitario").replace(".", "").replace(",", ".")));
					cupom.setValorTotal(Double.valueOf(rsMysql.getString("valorTotal").replace(".", "").replace(",", ".")));
					cupom.setAlq(rsMysql.getString("alq"));
					cupom.setIndCancel(rsMysql.getString("indcancel"));
					cupom.setData(rsMysql.getDate("data"));
					cupom.setHora(rsMysql.getString("hora"));
					// Prints one line per item added.
					System.out.println("Adicionando " + cupom.getCodigoBarra() + " data : " + cupom.getData());
					lista.add(cupom);	

				}

			} catch (Exception e) {

				System.err.println("Erro na consulta para o mês : " + mes  + " da loja " + nLoja);
			}
		
		}
		
		// rsMysql refers only to the result set of the last month whose query ran.
		rsMysql.close();
		stmtMysql.close();
		conMysql.close();

		return lista;

	}


	/**
	 * Sums the non-cancelled items of the date range per code, read from the start month's table,
	 * and returns one entry per code sorted by description.
	 */
	public List<ZCupomItemAntigo> buscarTotalVendidoCuponsNoMes(SessionObject sessionObject, Date dataInicio, Date dataFim, int nLoja) throws SQLException, ParseException, ConnectionException {

		// Quantity keeps three decimals here and total keeps two, while custo is read unconverted
		// as custoNota.
		String sqlMysql = "select codigo, descricao, cast(replace(replace(qtd,'.',''),',','.') as decimal(10, 3)) as qtd, cast(replace(replace(valorTotal,'.',''),',','.') as decimal(10, 2)) as total, custo as custoNota, codSetor as codSetor, alq from ln?mes??.zcupomitens z where indCancel = 'N' and data between ? and ?;";
		Connection conMysql = (Connection) ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));
		PreparedStatement stmtMysql = (PreparedStatement) conMysql.prepareStatement(sqlMysql);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		String dataStringAmericana = sdf.format(dataInicio);
		
		stmtMysql.setInt(1, nLoja);
		stmtMysql.setInt(2, Integer.valueOf(dataStringAmericana.substring(5, 6)));
		stmtMysql.setInt(3, Integer.valueOf(dataStringAmericana.substring(6, 7)));
		stmtMysql.setDate(4, new java.sql.Date(dataInicio.getTime()));
		stmtMysql.setDate(5, new java.sql.Date(dataFim.getTime()));
		System.err.println("Query de buscarTotalVendidoCuponsNoMes : ZCupomItemDao = " + stmtMysql.toString());
		
		ResultSet rsMysql = (ResultSet) stmtMysql.executeQuery();
		
		List<ZCupomItemAntigo> lista = new ArrayList<ZCupomItemAntigo>();
		
		HashMap<String, Double> mapCustos = GeneralUtils.mapeiaCustoEmItens(conMysql);
		
		while (rsMysql.next()) {

			ZCupomItemAntigo ZCupom = new ZCupomItemAntigo();
			ZCupom.setCodigoBarra(rsMysql.getString("codigo"));
			ZCupom.setDescricao(rsMysql.getString("descricao"));
			// Quantity must be set before the cost fallback, because it is read back through
			// getQtd to scale the mapped unit cost.
			ZCupom.setQtd(rsMysql.getDouble("qtd"));
			ZCupom.setValorTotal(rsMysql.getDouble("total"));
				
			// Same cost rule as buscarVendas, applied per row before grouping, so each code's
			// summed cost mixes stored and derived line costs.
			if (rsMysql.getDouble("custoNota") > 0.0) {
		
				ZCupom.setCusto(rsMysql.getDouble("custoNota"));
				
			} else {
				
				Double custo = mapCustos.get(ZCupom.getCodigoBarra());
				ZCupom.setCusto( custo != null ? custo * ZCupom.getQtd() : 0.0);
			}
			
			ZCupom.setCodSetor(rsMysql.getInt("codSetor"));
			ZCupom.setAlq(rsMysql.getString("alq"));


			lista.add(ZCupom);
		}

		// Groups rows by code and folds each group with retornoAgrupagemtoCupons. A group always
		// has at least one row, so the reduced Optional always has a value and get cannot fail. A
		// null code makes groupingBy throw NullPointerException.
		lista = lista
				.stream()
				.collect(Collectors.groupingBy(z -> z.getCodigoBarra()))
				.entrySet()
				.stream()
				.map(e -> e.getValue().stream().reduce((f1, f2) -> retornoAgrupagemtoCupons(f1, f2)))
				.map(f -> f.get())
				.collect(Collectors.toList());

		// String.compareTo orders by character values, so descriptions in uppercase sort before
		// those in lowercase.
		Collections.sort(lista, new Comparator<ZCupomItemAntigo>() {
			@Override
			public int compare(ZCupomItemAntigo z1, ZCupomItemAntigo z2) {
				return z1.getDescricao().compareTo(z2.getDescricao());
			}
		});

		rsMysql.close();
		stmtMysql.close();
		conMysql.close();
		
		return lista;
		
	}


	/**
	 * Merges two rows of the same code by summing quantity, total value and cost. Description, alq
	 * and codSetor come from f1. Any other field is not copied, so it stays at its default on every
	 * merged entry. A code with a single row keeps its own values.
	 */
	private ZCupomItemAntigo retornoAgrupagemtoCupons(ZCupomItemAntigo f1, ZCupomItemAntigo f2) {
		
		ZCupomItemAntigo cupomRetorno = new ZCupomItemAntigo();
		cupomRetorno.setCodigoBarra(f1.getCodigoBarra());
		cupomRetorno.setDescricao(f1.getDescricao());
		// Example: rows with qtd 2 and 3 and totals 10.0 and 15.0 merge into qtd 5 and total 25.0.
		// With three or more rows, reduce feeds each merged result back in as f1.
		cupomRetorno.setQtd(f1.getQtd() + f2.getQtd());
		cupomRetorno.setValorTotal( f1.getValorTotal() + f2.getValorTotal());
		cupomRetorno.setCusto( f1.getCusto() + f2.getCusto());
		cupomRetorno.setAlq(f1.getAlq());
		cupomRetorno.setCodSetor(f1.getCodSetor());
		
		return cupomRetorno;
		
	}

	/**
	 * Returns one entry per distinct code sold in the range from the start month's table.
	 * Cancelled items count too, since the query has no indCancel filter, and only codigoBarra is
	 * set on each entry.
	 */
	public List<ZCupomItemAntigo> itensVendidosNoPeriodo(SessionObject sessionObject, Date dataInicio, Date dataFim,
			int nLoja) throws SQLException, ConnectionException {
		
		String sqlMysql = "select distinct(codigo) as codigo from ln?mes??.zcupomitens where data between ? and ?;";
		
		Connection conMysql = (Connection) ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));
		PreparedStatement stmtMysql = (PreparedStatement) conMysql.prepareStatement(sqlMysql);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		
		String dataStringAmericana = sdf.format(dataInicio);
		
		stmtMysql.setInt(1, nLoja);
		// Same month-digit binding as buscarVendas: characters 5 and 6 of the "yyyy-MM-dd" text.
		stmtMysql.setInt(2, Integer.valueOf(dataStringAmericana.substring(5, 6)));
		stmtMysql.setInt(3, Integer.valueOf(dataStringAmericana.substring(6, 7)));
		stmtMysql.setDate(4, new java.sql.Date(dataInicio.getTime()));
		stmtMysql.setDate(5, new java.sql.Date(dataFim.getTime()));
		ResultSet rsMysql = (ResultSet) stmtMysql.executeQuery();
	
		List<ZCupomItemAntigo> lista = new ArrayList<ZCupomItemAntigo>();
		
		while (rsMysql.next()) {

			ZCupomItemAntigo cupom = new ZCupomItemAntigo();
			cupom.setCodigoBarra(rsMysql.getString("codigo"));
			lista.add(cupom);	
			
		}
		
		rsMysql.close();
		stmtMysql.close();
		conMysql.close();

		return lista;
				
	}
	
	

}
