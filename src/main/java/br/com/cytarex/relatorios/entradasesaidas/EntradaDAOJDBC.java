/*
 * Reads purchase entry lines from the compras and compraprodutos tables over a caller-supplied
 * JDBC connection and maps each row to an Entrada. listaPorLojaEPeriodo either runs one
 * store-and-period query or runs one query per barcode and merges the results. Dates are bound as
 * yyyy-MM-dd strings, and criaEntrada parses the returned entry date back with that same
 * formatter. SQL and parse failures are wrapped in DAOException.
 */
package br.com.cytarex.relatorios.entradasesaidas;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.GeneralUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EntradaDAOJDBC implements EntradaDAO {

	/**
	 * The caller owns the connection; this class closes only the statements and result sets it
	 * opens.
	 */
	private Connection conDB;

	public EntradaDAOJDBC(Connection conDB) {
		this.conDB = conDB;
	}

	/**
	 * Returns every entry line of store nLoja whose entry date lies between the two dates
	 * inclusive and whose CFOP starts with 1 or 2. Returns an empty list when nothing matches.
	 */
	private List<Entrada> listaPorLojaPeriodo(int nLoja, Date dataInicial,
			Date dataFinal) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = new StringBuilder(
					"SELECT cp.codigobarra, c.movimentacao, cp.qtdEntradaEstoque, cp.custo, cp.dataEntrada, cp.descricao ")
					.append("FROM compras c ")
					.append("INNER JOIN compraprodutos cp ON c.ncompra = cp.ncompra AND c.nloja = cp.nloja AND c.nnota = cp.nnota ")
					.append("WHERE cp.dataentrada between ? AND ? AND c.nLoja = ? AND (cp.cfop LIKE '1%' OR cp.cfop LIKE '2%');")
					.toString();
			stmt = conDB.prepareStatement(sql);
			// Time of day is dropped, so the range covers whole days. The same formatter later
			// parses cp.dataEntrada, so that column must come back in this pattern.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			stmt.setString(1, sdf.format(dataInicial));
			stmt.setString(2, sdf.format(dataFinal));
			stmt.setInt(3, nLoja);
			rs = stmt.executeQuery();

			List<Entrada> entradas = new ArrayList<>();
			while (rs.next()) {
				entradas.add(criaEntrada(rs, sdf));
			}
			return entradas;
		} catch (SQLException | ParseException Ex) {
			Ex.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO,
					ExceptionUtils.getStackTraceAsString(Ex), null);
		} finally {
			// Each close is guarded separately, so a failure on one still lets the other run. If
			// the query never ran, the handle is null and that close only logs.
			try {
				rs.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento do ResultSet em "
						+ getClass());
			}

			try {
				stmt.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento do PreparedStatement em "
						+ getClass());
			}
		}
	}

	/**
	 * Same query as listaPorLojaPeriodo, with an extra barcode filter bound as the fourth
	 * parameter.
	 */
	private List<Entrada> listaPorLojaPeriodoEItem(int nLoja, Date dataInicial,
			Date dataFinal, String codigoBarra) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = new StringBuilder(
					"SELECT cp.codigobarra, c.movimentacao, cp.qtdEntradaEstoque, cp.custo, cp.dataEntrada, cp.descricao ")
					.append("FROM compras c ")
					.append("INNER JOIN compraprodutos cp ON c.ncompra = cp.ncompra AND c.nloja = cp.nloja AND c.nnota = cp.nnota ")
					.append("WHERE cp.dataentrada between ? AND ? AND c.nLoja = ? AND cp.codigoBarra = ? AND (cp.cfop LIKE '1%' OR cp.cfop LIKE '2%');")
					.toString();
			stmt = conDB.prepareStatement(sql);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			stmt.setString(1, sdf.format(dataInicial));
			stmt.setString(2, sdf.format(dataFinal));
			stmt.setInt(3, nLoja);
			stmt.setString(4, codigoBarra);
			rs = stmt.executeQuery();

			List<Entrada> entradas = new ArrayList<>();
			while (rs.next()) {
				entradas.add(criaEntrada(rs, sdf));
			}
			return entradas;
		} catch (SQLException | ParseException Ex) {
			Ex.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO,
					ExceptionUtils.getStackTraceAsString(Ex), null);
		} finally {
			try {
				rs.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento do ResultSet em "
						+ getClass());
			}

			try {
				stmt.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento do PreparedStatement em "
						+ getClass());
			}
		}
	}

	/**
	 * With barcodes, this runs one query per code and concatenates the results in argument order,
	 * so codes A,B give A's rows then B's, and a repeated code yields its rows twice. With no
	 * barcodes, it returns all items of the store in the period.
	 */
	@Override
	public List<Entrada> listaPorLojaEPeriodo(int nLoja, Date dataInicial,
			Date dataFinal, String... codigosBarra) throws DAOException {
		if (codigosBarra.length > 0) {
			List<Entrada> entradas = new ArrayList<>();
			for (String codigoBarra : codigosBarra) {
				entradas.addAll(listaPorLojaPeriodoEItem(nLoja, dataInicial,
						dataFinal, codigoBarra));
			}
			return entradas;
		} else {
			return listaPorLojaPeriodo(nLoja, dataInicial, dataFinal);
		}
	}

	/**
	 * Maps the current row: c.movimentacao becomes the description, the item description is
	 * trimmed, and quantity and cost go through badStringToDouble. The entry date is parsed with
	 * sdf, and callers wrap any ParseException in DAOException.
	 */
	private Entrada criaEntrada(ResultSet rs, SimpleDateFormat sdf)
			throws SQLException, ParseException {
		Entrada entrada = new Entrada();
		entrada.setCodigoBarra(rs.getString("cp.codigoBarra"));
		entrada.setDescricao(rs.getString("c.movimentacao"));
		entrada.setQtd(GeneralUtils.badStringToDouble(rs
				.getString("cp.qtdEntradaEstoque")));
		entrada.setCustoEntrada(GeneralUtils.badStringToDouble(rs
				.getString("cp.custo")));
		entrada.setData(sdf.parse(rs.getString("cp.dataEntrada")));
		entrada.setDescricaoItem(rs.getString("cp.descricao").trim());
		return entrada;
	}

}
