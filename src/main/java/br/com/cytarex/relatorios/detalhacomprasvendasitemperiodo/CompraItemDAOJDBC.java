/*
 * Runs one SQL query that joins purchase headers with their product lines and maps each row to a
 * CompraItem, ordered by receipt date. The connection is received from the caller and is not
 * closed here; only the statement and result set created here are closed. SQL and date-parse
 * failures are wrapped in DAOException with the stack trace as text.
 */
package br.com.cytarex.relatorios.detalhacomprasvendasitemperiodo;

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

public class CompraItemDAOJDBC implements CompraItemDAO {
	private Connection conDB;

	/**
	 * The name of its only constant, COMPRA, is the text bound to the movimentacao filter, so only
	 * rows of that movement type are listed.
	 */
	private enum MOVIMENTACAO_COMPRA {
		COMPRA
	};

	public CompraItemDAOJDBC(Connection conDB) {
		this.conDB = conDB;
	}

	@Override
	public ArrayList<CompraItem> listaPorItemPeriodoRecebimentoELoja(String codigoBarra, Date dataInicial,
			Date dataFinal, Integer nLoja) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			// The store number is bound twice so that both the header and the product line belong
			// to the same store. BETWEEN includes both ends, so receipt dates equal to either
			// bound are listed.
			String sql = "SELECT " + "c.movimentacao AS movimentacao, " + "c.datarecto AS dataRecebimento, "
					+ "cp.qtd AS qtd, " + "cp.qtdemb AS qtdEmb, " + "cp.qtdEntradaEstoque AS qtdEntradaEstoque, "
					+ "cp.total AS total " + "FROM compraprodutos cp " + "INNER JOIN compras c ON c.nNota = cp.nNota "
					+ "WHERE c.nLoja = ? AND " + "cp.nLoja = ? AND " + "cp.codigobarra LIKE ? AND "
					+ "c.dataRecto BETWEEN ? AND ? AND " + "c.movimentacao like ? " + "ORDER BY c.dataRecto;";

			stmt = this.conDB.prepareStatement(sql);
			stmt.setInt(1, nLoja);
			stmt.setInt(2, nLoja);
			stmt.setString(3, codigoBarra);
			// One yyyy-MM-dd pattern formats both bounds and parses each returned date. The time
			// of day in the bounds is dropped. Parsing reads from the start of the string, so any
			// text after the day is ignored.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			stmt.setString(4, sdf.format(dataInicial));
			stmt.setString(5, sdf.format(dataFinal));
			stmt.setString(6, MOVIMENTACAO_COMPRA.COMPRA.toString());

			rs = stmt.executeQuery();

			ArrayList<CompraItem> compras = new ArrayList<CompraItem>();
			while (rs.next()) {
				CompraItem compra = new CompraItem();

				compra.setDataRecebimento(sdf.parse(rs.getString("dataRecebimento")));
				compra.setQtd(GeneralUtils.badStringToDouble(rs.getString("qtd")));
				compra.setQtdEmb(GeneralUtils.badStringToDouble(rs.getString("qtdEmb")));
				compra.setQtdEntradaEstoque(GeneralUtils.badStringToDouble(rs.getString("qtdEntradaEstoque")));
				compra.setTotal(GeneralUtils.badStringToDouble(rs.getString("total")));

				compras.add(compra);
			}
			return compras;
		} catch (ParseException parseException) {
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO,
					ExceptionUtils.getStackTraceAsString(parseException), null);
		} catch (SQLException sqlException) {
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO,
					ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
			// Close failures are only printed to stderr, so they never replace the returned list
			// or a DAOException already thrown.
			try {
				rs.close();
			} catch (Exception exception) {
				System.err.println("Erro no fechamento do ResultSet em " + this.getClass());
			}

			try {
				stmt.close();
			} catch (Exception exception) {
				System.err.println("Erro no fechamento do PreparedStatement em " + this.getClass());
			}
		}
	}
}
