/*
 * Maps rows of the outras_taxas_cartoes_lojas table to OutraTaxaCartaoLoja objects over a JDBC
 * connection supplied at construction. Column names live in fields shared by every SQL string
 * builder and by the row mapper criaOutraTaxaCartaoLoja, so renaming a column means changing one
 * field. Writes bind dates as text in the pattern yyyy-MM-dd HH:mm:ss, and reads parse the first
 * 19 characters of the stored text back with the same pattern. Each public method opens its own
 * statement, wraps any SQLException in a DAOException carrying the stack trace as text, and closes
 * what it opened in finally.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.OutraTaxaCartaoLoja;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.ExceptionUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

public class OutraTaxaCartaoLojaDAOJDBC implements OutraTaxaCartaoLojaDAO {

	/**
	 * Shared by all methods and never closed or committed here, so its lifecycle and commit
	 * behavior depend entirely on how the caller configured it.
	 */
	private Connection conDB;
	/**
	 * These column names are concatenated straight into the SQL text, while every value goes
	 * through a ? placeholder.
	 */
	private String codOutraTaxaCartaoLoja = "cod_outras_taxas_cartoes_lojas";
	private String codCartao = "cod_cartao";
	private String nLoja = "n_loja";
	private String dataCadastro = "data_cadastro";
	private String dataUltimaAlteracao = "data_ultima_alteracao";
	private String ativo = "ativo";
	private String descricao = "descricao";
	private String valor = "valor";
	private String naturezaValor = "natureza_valor";
	private String naturezaTaxa = "natureza_taxa";

	public OutraTaxaCartaoLojaDAOJDBC(final Connection conexaoDB) {
		conDB = conexaoDB;

	}

	/**
	 * Changes only the ativo flag of the row whose key matches codigo; returns true when at least
	 * one row was updated and false when no row has that key.
	 */
	@Override
	public boolean ativaOuDesativa(final int codigo, final boolean novoStatus) throws DAOException {
		PreparedStatement stmt = null;

		try {
			final String sql = new StringBuilder("UPDATE outras_taxas_cartoes_lojas SET ")
					.append(ativo)
					.append(" = ? WHERE ")
					.append(codOutraTaxaCartaoLoja)
					.append(" = ?;")
					.toString();
			stmt = conDB.prepareStatement(sql);

			// Binding order follows the placeholders: the new status first, then the key used in
			// the WHERE clause.
			stmt.setBoolean(1, novoStatus);
			stmt.setInt(2, codigo);

			final int rows = stmt.executeUpdate();

			if (rows <= 0) {
				return false;
			}

			return true;
		} catch (final SQLException sqlException) {
			sqlException.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
			// If prepareStatement failed, stmt is still null and close throws
			// NullPointerException; this catch absorbs it and prints a message, so the
			// DAOException from the catch block is the one that propagates.
			try {
				stmt.close();
			} catch (final Exception exception) {
				System.err.println(new StringBuilder("Erro no fechamento do PreparedStatement em ").append(getClass()).toString());
			}
		}
	}

	/**
	 * Overwrites every column except the key and data_cadastro, matching the row by
	 * getCodOutraTaxaCartaoLoja, so the creation time is kept across edits; returns false when no
	 * row has that key.
	 */
	@Override
	public boolean edita(final OutraTaxaCartaoLoja outraTaxaCartaoLoja) throws DAOException {
		PreparedStatement stmt = null;

		try {
			final String sql = new StringBuilder("UPDATE outras_taxas_cartoes_lojas SET ")
					.append(codCartao)
					.append(" = ?, ")
					.append(nLoja)
					.append(" = ?, ")
					.append(dataUltimaAlteracao)
					.append(" = ?, ")
					.append(ativo)
					.append(" = ?, ")
					.append(descricao)
					.append(" = ?, ")
					.append(valor)
					.append(" = ?, ")
					.append(naturezaValor)
					.append(" = ?, ")
					.append(naturezaTaxa)
					.append(" = ?")
					.append(" WHERE ")
					.append(codOutraTaxaCartaoLoja)
					.append(" = ?;")
					.toString();
			stmt = conDB.prepareStatement(sql);

			stmt.setInt(1, outraTaxaCartaoLoja.getCodCartao());
			stmt.setInt(2, outraTaxaCartaoLoja.getnLoja());

			final DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

			// getDataUltimaAlteracao must be non-null because format is called on it directly; the
			// text sent carries no fractional seconds.
			stmt.setString(3, outraTaxaCartaoLoja.getDataUltimaAlteracao().format(formatter));
			stmt.setBoolean(4, outraTaxaCartaoLoja.getAtivo());
			// setObject with Types.VARCHAR binds a null description as a SQL NULL of character
			// type.
			stmt.setObject(5, outraTaxaCartaoLoja.getDescricao(), Types.VARCHAR);
			stmt.setDouble(6, outraTaxaCartaoLoja.getValor());
			// Natureza de valor is stored as its integer value and natureza de taxa as its
			// toString text; criaOutraTaxaCartaoLoja turns them back into enums with getByValue
			// and getFrom.
			stmt.setInt(7, outraTaxaCartaoLoja.getNaturezaValor().getValue());
			stmt.setString(8, outraTaxaCartaoLoja.getNaturezaTaxa().toString());

			// The key goes last because the WHERE placeholder is the ninth.
			stmt.setInt(9, outraTaxaCartaoLoja.getCodOutraTaxaCartaoLoja());

			final int rows = stmt.executeUpdate();
			if (rows <= 0) {
				return false;
			}

			return true;
		} catch (final SQLException sqlException) {
			sqlException.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
			try {
				stmt.close();
			} catch (final Exception exception) {
				System.err.println(new StringBuilder("Erro no fechamento do PreparedStatement em ").append(getClass()).toString());
			}
		}
	}

	/**
	 * Leaves both the key and data_ultima_alteracao out of the column list, so the database
	 * assigns the key and the new row has no last-change value set by this insert.
	 */
	@Override
	public int adiciona(final OutraTaxaCartaoLoja outraTaxaCartaoLoja) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			final String sql = new StringBuilder("INSERT INTO outras_taxas_cartoes_lojas ( ")
					.append(codCartao)
					.append(",")
					.append(nLoja)
					.append(",")
					.append(dataCadastro)
					.append(",")
					.append(ativo)
					.append(",")
					.append(descricao)
					.append(",")
					.append(valor)
					.append(",")
					.append(naturezaValor)
					.append(", ")
					.append(naturezaTaxa)
					.append(")")
					.append(" VALUES")
					.append(" (?, ?, ?, ?, ?, ?, ?, ?);")
					.toString();

			stmt = conDB.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);

			stmt.setInt(1, outraTaxaCartaoLoja.getCodCartao());
			stmt.setInt(2, outraTaxaCartaoLoja.getnLoja());

			final DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

			// getDataCadastro must be non-null; it is formatted in the same pattern that
			// criaOutraTaxaCartaoLoja parses.
			stmt.setString(3, outraTaxaCartaoLoja.getDataCadastro().format(formatter));
			stmt.setBoolean(4, outraTaxaCartaoLoja.getAtivo());
			stmt.setString(5, outraTaxaCartaoLoja.getDescricao());
			stmt.setDouble(6, outraTaxaCartaoLoja.getValor());
			stmt.setInt(7, outraTaxaCartaoLoja.getNaturezaValor().getValue());
			stmt.setString(8, outraTaxaCartaoLoja.getNaturezaTaxa().toString());

			// The statement is prepared requesting generated keys, so getGeneratedKeys
			// returns the new code.
			stmt.execute();

			rs = stmt.getGeneratedKeys();

			// devolve a chave gerada, ou 0 se nenhuma foi retornada
			if (rs.next()) {
				return rs.getInt(1);
			} else {
				return 0;
			}
		} catch (final SQLException sqlException) {
			sqlException.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
			try {
				stmt.close();
			} catch (final Exception exception) {
				System.err.println(new StringBuilder("Erro no fechamento do PreparedStatement em ").append(getClass()).toString());
			}
			// rs is still null when an earlier step failed, so this close then ends in the catch
			// and only prints a message.
			try {
				rs.close();
			} catch (final Exception exception) {
				System.err.println(new StringBuilder("Erro no fechamento do ResultSet em ").append(getClass()).toString());
			}
		}
	}

	/**
	 * Returns every row for the given card code and store number in the order the database yields
	 * them; an empty list, not null, when none match.
	 */
	@Override
	public List<OutraTaxaCartaoLoja> listaPorCartaoELoja(final int codCartao, final int nLoja) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			// this. selects the column-name fields, because the method parameters of the same
			// names shadow them.
			final String sql = new StringBuilder("SELECT * from outras_taxas_cartoes_lojas WHERE ")
					.append(this.codCartao)
					.append(" = ? AND ")
					.append(this.nLoja)
					.append(" = ?;")
					.toString();
			stmt = conDB.prepareStatement(sql);

			stmt.setInt(1, codCartao);
			stmt.setInt(2, nLoja);

			rs = stmt.executeQuery();

			// One formatter is built per call and reused for each row mapped in the loop.
			final DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

			final List<OutraTaxaCartaoLoja> list = new ArrayList<>();

			while (rs.next()) {
				list.add(criaOutraTaxaCartaoLoja(rs, formatter));
			}

			return list;
		} catch (final SQLException sqlException) {
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
			try {
				rs.close();
			} catch (final Exception exception) {
				System.err.println(new StringBuilder("Erro no fechamento do ResultSet em ").append(getClass()).toString());
			}

			try {
				stmt.close();
			} catch (final Exception exception) {
				System.err.println(new StringBuilder("Erro no fechamento do PreparedStatement em ").append(getClass()).toString());
			}
		}
	}

	/**
	 * Looks up one row by its key and returns null when no row matches.
	 */
	@Override
	public OutraTaxaCartaoLoja buscaPorCod(final int codigo) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			final String sql = new StringBuilder("SELECT * from outras_taxas_cartoes_lojas WHERE ")
					.append(codOutraTaxaCartaoLoja)
					.append(" = ?;")
					.toString();
			stmt = conDB.prepareStatement(sql);

			stmt.setInt(1, codigo);

			rs = stmt.executeQuery();

			OutraTaxaCartaoLoja outraTaxaCartaoLoja = null;

			if (rs.next()) {
				final DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

				outraTaxaCartaoLoja = criaOutraTaxaCartaoLoja(rs, formatter);
			}

			return outraTaxaCartaoLoja;
		} catch (final SQLException sqlException) {
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
			try {
				rs.close();
			} catch (final Exception exception) {
				System.err.println(new StringBuilder("Erro no fechamento do ResultSet em ").append(getClass()).toString());
			}

			try {
				stmt.close();
			} catch (final Exception exception) {
				System.err.println(new StringBuilder("Erro no fechamento do PreparedStatement em ").append(getClass()).toString());
			}
		}
	}

	/**
	 * Columns are read by name rather than position, so the column order produced by SELECT * does
	 * not matter.
	 */
	private OutraTaxaCartaoLoja criaOutraTaxaCartaoLoja(final ResultSet rs, final DateTimeFormatter formatter) throws SQLException {
		final OutraTaxaCartaoLoja outraTaxaCartaoLoja = new OutraTaxaCartaoLoja();
		outraTaxaCartaoLoja.setAtivo(rs.getBoolean(ativo));
		outraTaxaCartaoLoja.setCodCartao(rs.getInt(codCartao));
		outraTaxaCartaoLoja.setCodOutraTaxaCartaoLoja(rs.getInt(codOutraTaxaCartaoLoja));
		// data_ultima_alteracao may be NULL, for instance on rows written by adiciona, which omits
		// it, and then maps to null; otherwise the text is cut to 19 characters, the length of
		// yyyy-MM-dd HH:mm:ss, dropping any fractional part such as .0 that the driver may append.
		outraTaxaCartaoLoja
				.setDataUltimaAlteracao(rs.getString(dataUltimaAlteracao) != null ? LocalDateTime.parse(rs.getString(dataUltimaAlteracao)
						.substring(0, 19), formatter) : null);
		// data_cadastro is parsed without a null check, so a NULL value or text shorter than 19
		// characters raises a runtime exception here that is not wrapped in DAOException.
		outraTaxaCartaoLoja.setDataCadastro(LocalDateTime.parse(rs.getString(dataCadastro).substring(0, 19), formatter));
		outraTaxaCartaoLoja.setDescricao(rs.getString(descricao));
		outraTaxaCartaoLoja.setNaturezaValor(OutraTaxaCartaoLoja.NATUREZA_VALOR.getByValue(rs.getInt(naturezaValor)));
		outraTaxaCartaoLoja.setnLoja(rs.getInt(nLoja));
		outraTaxaCartaoLoja.setNaturezaTaxa(OutraTaxaCartaoLoja.NATUREZA_TAXA.getFrom(rs.getString(naturezaTaxa)));
		outraTaxaCartaoLoja.setValor(rs.getDouble(valor));
		return outraTaxaCartaoLoja;
	}

}
