/*
 * Loads report line items over JDBC from the zcupomitens table of the named base, for rows dated
 * within an inclusive range, and fills each item through its setters while computing its margin.
 * The base name is quoted with the driver's identifier quote and the dates are bound as text. Any
 * SQLException is wrapped in a DAOException, and the result set and statement are closed in
 * finally.
 */
package br.com.cytarex.relatorios.vendas.setores;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.GeneralUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ItemRelVendasSetoresDAOJDBC implements ItemRelVendasSetoresDAO {

	/**
	 * Supplied and owned by the caller; this class opens statements on it but never closes it.
	 */
	private Connection conDB;

	public ItemRelVendasSetoresDAOJDBC(final Connection conDB) {
		this.conDB = conDB;
	}

	@Override
	public ArrayList<ItemRelVendasSetores> listaPorPeriodo(final Date dataInicial, final Date dataFinal, final String base)
			throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			StringBuilder sql = new StringBuilder("SELECT codigo, descricao, codSetor, codSubSetor, codMarca, qtd, custo, valorTotal, indCancel FROM ");
			// An identifier cannot be a bind parameter, so the base name is quoted here instead of
			// bound.
			sql.append(this.quoteIdentifier(base));
			sql.append(".zcupomitens");
			sql.append(" WHERE data between ? AND ?;");
			stmt = this.conDB.prepareStatement(sql.toString());
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// Only the calendar day is bound, because the yyyy-MM-dd format drops the time part of
			// each Date.
			stmt.setString(1, sdf.format(dataInicial));
			stmt.setString(2, sdf.format(dataFinal));
			rs = stmt.executeQuery();
			ArrayList<ItemRelVendasSetores> itens = new ArrayList<>();
			while (rs.next()) {
				ItemRelVendasSetores item = new ItemRelVendasSetores();
				item.setCodGrupo(rs.getInt("codSetor"));
				item.setCodigoBarra(rs.getString("codigo"));
				item.setCodMarca(rs.getInt("codMarca"));
				item.setCodSubGrupo(rs.getInt("codSubSetor"));
				item.setCustoTotalNoCupom(rs.getDouble("custo"));
				item.setDescricao(rs.getString("descricao"));
				item.setIndCancel(rs.getString("indCancel"));
				// Quantity and value are read as text and parsed by the helper rather than through
				// getDouble.
				item.setQtdTotalVendida(GeneralUtils.badStringToDouble(rs.getString("qtd")));
				item.setValorTotal(GeneralUtils.badStringToDouble(rs.getString("valorTotal")));
				// JDBC getDouble returns 0 for SQL NULL, so a missing cost also takes the else
				// branch; for example, cost 0 with value 10 gives a margin of 100.0.
				if (item.getCustoTotalNoCupom() > 0) {
					item.setPercMedioLucro(
							GeneralUtils.calculaMargemDeLucroBruto(item.getValorTotal(), item.getCustoTotalNoCupom()));
				} else {
					item.setPercMedioLucro(100.0);
				}
				itens.add(item);
			}
			return itens;
		} catch (SQLException sqlException) {
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
			// rs or stmt is still null if the query never ran; the broad catch then absorbs the
			// failed close, so it cannot replace the result or the exception already in flight.
			try {
				rs.close();
			} catch (Exception ex) {
				System.err.println("Erro no fechamento do ResultSet em " + this.getClass());
			}
			try {
				stmt.close();
			} catch (Exception ex) {
				System.err.println("Erro no fechamento do PreparedStatement em " + this.getClass());
			}
		}
	}

	/**
	 * String.valueOf turns a null base into the text null. Embedded quote characters are doubled,
	 * so with a backtick quote a`b becomes `a``b`. A blank quote string, which JDBC reports when
	 * quoting is unsupported, returns the name unchanged.
	 */
	private String quoteIdentifier(final String identifier) throws SQLException {
		String nome = String.valueOf(identifier);
		String quote = this.conDB.getMetaData().getIdentifierQuoteString();
		if (quote == null || quote.trim().isEmpty()) {
			return nome;
		}
		quote = quote.trim();
		return quote + nome.replace(quote, quote + quote) + quote;
	}
}
