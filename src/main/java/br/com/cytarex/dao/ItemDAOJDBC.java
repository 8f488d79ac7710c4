/*
 * Reads and updates rows of the itens table through one JDBC connection, turning each row of itens
 * joined with st into an Item through preecheItem. Per-store columns are found at run time:
 * listaNomesColunasLojas asks INFORMATION_SCHEMA for itens columns made of a one-letter prefix
 * followed by digits. The four number-to-column maps it returns tell preecheItem which columns to
 * copy into the Item's per-store maps. The two update methods splice caller-given column names
 * into their SET clause, while the lookups bind their filters as parameters and size IN lists with
 * marcadoresParametros. Each method that runs a statement prints it to standard output, turns an
 * SQLException into a DAOException and closes what it opened in a finally block.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.Item;
import br.com.cytarex.modelo.St;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.GeneralUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Holds no state besides the connection, so one instance serves any number of calls, and all of
 * them run on that connection and within whatever transaction mode it has.
 */
public class ItemDAOJDBC implements ItemDAO {

	/**
	 * Shared by every method. Statements are prepared on it and closed per call, but the
	 * connection itself is never closed or committed here, so whoever created it controls its
	 * lifetime and transactions.
	 */
	private Connection conDB;

	/**
	 * The connection is stored without checks. If it is null, the first method called throws a
	 * NullPointerException from prepareStatement.
	 */
	public ItemDAOJDBC(Connection conDB) {
		this.conDB = conDB;
	}

	/**
	 * Writes new values into arbitrary itens columns of the row with the given code and stamps
	 * that row with the changer's name and time. The four maps are flattened into one SET list
	 * whose keys are used verbatim as column names, so each key must be an exact itens column.
	 * Only nomeAlteracao, the formatted date and codigoBarra travel as bound parameters. Returns
	 * the row count from executeUpdate, which is 0 when no row carries the code.
	 */
	@Override
	public int formaPrecos(String codigoBarra, Map<String, Double> precosVarejo, Map<String, Integer> qtdsAtacado,
			Map<String, Double> precosAtacado, Map<String, Boolean> mapCargas, String nomeAlteracao, Date dataAlteracao)
			throws DAOException {
		PreparedStatement stmt = null;
		try {
			// The list fixes the order of the SET clause: retail prices, then wholesale prices,
			// then wholesale quantities, then the flags. Within each map the order is whatever its
			// entrySet yields.
			List<Map<?, ?>> list = new ArrayList<Map<?, ?>>();
			list.add(precosVarejo);
			list.add(precosAtacado);
			list.add(qtdsAtacado);
			list.add(mapCargas);
			// Total entry count over all four maps. It lets the loop recognise the very last entry
			// overall, which alone gets no trailing comma, even when the later maps are empty.
			int tamanho = list.stream().mapToInt(Map::size).sum();
			int indice = 0;
			String sets = "";
			// Prices are rendered with exactly two decimals, rounded by DecimalFormat's default
			// HALF_EVEN mode and written with the decimal separator of the JVM's default locale;
			// for example 10.5 becomes 10.50 and 3.456 becomes 3.46.
			DecimalFormat df = new DecimalFormat("0.00");
			for (Map<?, ?> map : list) {
				for (Entry<?, ?> entry : map.entrySet()) {
					// Double values are formatted and then wrapped in double quotes, giving text
					// such as P1 = "10.50".
					if (entry.getValue() instanceof Double) {
						// Trace with precosVarejo {P1=10.5}, an empty precosAtacado, qtdsAtacado
						// {Q1=3} and mapCargas {L1=true}. Here tamanho is 3 and indice runs 0, 1,
						// 2. The result is P1 = "10.50", Q1 = "3", L1 = true, with no comma after
						// the entry at index 2.
						if (indice == tamanho - 1) {
							sets = sets + entry.getKey() + " = " + "\"" + df.format((Double) entry.getValue()) + "\"";
						} else {
							sets = sets + entry.getKey() + " = " + "\"" + df.format((Double) entry.getValue()) + "\", ";
						}
					} else if (entry.getValue() instanceof Boolean) {
						if (indice == tamanho - 1) {
							sets = sets + entry.getKey() + " = " + entry.getValue();
						} else {
							sets = sets + entry.getKey() + " = " + entry.getValue() + ", ";
						}
					} else {
						if (indice == tamanho - 1) {
							sets = sets + entry.getKey() + " = " + "\"" + entry.getValue() + "\"";
						} else {
							sets = sets + entry.getKey() + " = " + "\"" + entry.getValue() + "\", ";
						}
					}
					// Counts entries across all maps rather than per map, matching the way tamanho
					// was summed.
					indice++;
				}
			}
			// Placeholders 1 and 2 come before the spliced list and placeholder 3 comes after it,
			// so the bind indexes below stay fixed however many columns are set.
			String sql = "UPDATE itens SET nomeAlteracao = ?, dataHoraAlteracao = ?, " + sets
					+ " WHERE codigoBarra = ?;";
			stmt = conDB.prepareStatement(sql);
			stmt.setString(1, nomeAlteracao);
			// The change time is stored as text, in the form day/month/four-digit year followed by
			// 24-hour hours:minutes:seconds, not as an SQL date value.
			stmt.setString(2, new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(dataAlteracao));
			stmt.setString(3, codigoBarra);
			System.out.println(stmt.toString());
			return stmt.executeUpdate();
		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
			// Callers only ever see DAOException. The full SQLException trace goes along as text,
			// and every method of this class uses the same generic message.
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
			// Closing in finally releases the statement on success and failure alike. The broad
			// catch stops a close problem from replacing the return value or the DAOException
			// already being thrown.
			try {
				stmt.close();
			} catch (Exception exception) {
				System.err.println("Erro no fechamento do PreparedStatement em " + this.getClass());
			}
		}
	}

	/**
	 * Sets the given margin columns on the row with the given code and returns the affected-row
	 * count. Keys are used as column names and values are spliced in unquoted, so codigoBarra is
	 * the only bound parameter.
	 */
	@Override
	public int atualizaMargens(String codigoBarra, Map<String, Double> margens) throws DAOException {
		PreparedStatement stmt = null;
		try {
			String textoMargens = "";
			int tamanho = margens.size();
			int indice = 0;
			for (Entry<String, Double> entry : margens.entrySet()) {
				if (indice == tamanho - 1) {
					// Follows the same last-entry rule as formaPrecos, over a single map: for
					// {M1=25.0, M2=30.5} in that iteration order the text is M1 = 25.0, M2 = 30.5.
					// Values come from Double.toString, so very large or very small numbers appear
					// in E notation, such as 1.0E7.
					textoMargens = textoMargens + entry.getKey() + " = " + entry.getValue();
				} else {
					textoMargens = textoMargens + entry.getKey() + " = " + entry.getValue() + ", ";
				}
				indice++;
			}
			String sql = "UPDATE itens SET " + textoMargens + " WHERE codigoBarra = ?;";
			stmt = conDB.prepareStatement(sql);
			stmt.setString(1, codigoBarra);
			System.out.println(stmt.toString());
			return stmt.executeUpdate();
		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
			try {
				stmt.close();
			} catch (Exception exception) {
				System.err.println("Erro no fechamento do PreparedStatement em " + this.getClass());
			}
		}
	}

	/**
	 * Returns every item linked to the seller id through vendedores_produtos, each joined to its
	 * st row and built by preecheItem; the list is empty when nothing matches. An item linked
	 * twice, or whose st value matches several st rows, appears once per joined row.
	 */
	@Override
	public List<Item> listaAssociadosAoVendedor(Long idVendedor) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// The four column maps are read before the try block. Their queries run first, and a
		// DAOException from any of them leaves this method before the main statement is prepared.
		// Because they are read on every call, columns added to itens are picked up on the next
		// call.
		Map<Integer, String> colunasPreco = listaNomesColunasPreco();
		Map<Integer, String> colunasMargem = listaNomesColunasMargem();
		Map<Integer, String> colunasQtdAtacado = listaNomesColunasQtdAtacado();
		Map<Integer, String> colunasPrecoAtacado = listaNomesColunasPrecoAtacado();
		try {
			// The INNER JOIN drops items whose st value matches no st row. The join uses LIKE, so
			// wildcard characters stored in st.st act as patterns. The st columns are aliased so
			// they do not clash with same-named itens columns such as descricao in i.*.
			String sql = "SELECT i.*, s.St AS St_st, s.Descricao AS descricao_st, s.Valor AS Valor_st, s.nReg AS nReg_st"
					+ ", s.Seq AS Seq_st, s.Rel AS Rel_st FROM vendedores_produtos v INNER JOIN itens i ON v.codigo_barras = i.codigobarra "
					+ "INNER JOIN st s ON i.st like s.st WHERE v.id_vendedor = ?;";
			stmt = conDB.prepareStatement(sql);
			stmt.setLong(1, idVendedor);
			System.out.println(stmt.toString());
			rs = stmt.executeQuery();
			ArrayList<Item> itens = new ArrayList<>();
			while (rs.next()) {
				// preecheItem reads only the current row, so it must be called after each
				// successful rs.next().
				itens.add(preecheItem(rs, colunasPreco, colunasMargem, colunasQtdAtacado, colunasPrecoAtacado));
			}
			return itens;
		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
			// The result set is closed before its statement. Each close has its own try, so a
			// failure closing the first does not skip the second.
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

	/**
	 * Works like listaAssociadosAoVendedor, but the link table is fornecedoritens keyed by
	 * CodFornecedor. codFornecedor must be non-null because setInt unboxes it.
	 */
	@Override
	public List<Item> listaAssociadosAoFornecedor(Integer codFornecedor) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Map<Integer, String> colunasPreco = listaNomesColunasPreco();
		Map<Integer, String> colunasMargem = listaNomesColunasMargem();
		Map<Integer, String> colunasQtdAtacado = listaNomesColunasQtdAtacado();
		Map<Integer, String> colunasPrecoAtacado = listaNomesColunasPrecoAtacado();
		try {
			String sql = "SELECT i.*, s.St AS St_st, s.Descricao AS descricao_st, s.Valor AS Valor_st, s.nReg AS nReg_st"
					+ ", s.Seq AS Seq_st, s.Rel AS Rel_st FROM fornecedoritens f INNER JOIN itens i ON f.codigobarra = i.codigobarra "
					+ "INNER JOIN st s ON i.st like s.st WHERE f.CodFornecedor = ?;";
			stmt = conDB.prepareStatement(sql);
			stmt.setInt(1, codFornecedor);
			System.out.println(stmt.toString());
			rs = stmt.executeQuery();
			ArrayList<Item> itens = new ArrayList<>();
			while (rs.next()) {
				itens.add(preecheItem(rs, colunasPreco, colunasMargem, colunasQtdAtacado, colunasPrecoAtacado));
			}
			return itens;
		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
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

	/**
	 * Lists items of one group and subgroup whose descricao contains termo anywhere. codGrupo and
	 * codGrupoSub must be non-null because setInt unboxes them.
	 */
	@Override
	public List<Item> listaPorGrupoESubGrupoComDescricaoQueContem(Integer codGrupo, Integer codGrupoSub, String termo)
			throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Map<Integer, String> colunasPreco = listaNomesColunasPreco();
		Map<Integer, String> colunasMargem = listaNomesColunasMargem();
		Map<Integer, String> colunasQtdAtacado = listaNomesColunasQtdAtacado();
		Map<Integer, String> colunasPrecoAtacado = listaNomesColunasPrecoAtacado();
		try {
			String sql = "SELECT i.*, s.St AS St_st, s.Descricao AS descricao_st, s.Valor AS Valor_st, s.nReg AS nReg_st"
					+ ", s.Seq AS Seq_st, s.Rel AS Rel_st FROM itens i INNER JOIN st s ON i.st like s.st "
					+ "WHERE i.codGrupo = ? AND i.codGrupoSub = ? AND i.descricao LIKE ?;";
			stmt = conDB.prepareStatement(sql);
			stmt.setInt(1, codGrupo);
			stmt.setInt(2, codGrupoSub);
			// termo is wrapped in % on both sides to make a contains match. Any % or _ inside
			// termo keeps its LIKE meaning, and a null termo becomes the pattern %null%.
			stmt.setString(3, "%" + termo + "%");
			System.out.println(stmt.toString());
			rs = stmt.executeQuery();
			ArrayList<Item> itens = new ArrayList<Item>();
			while (rs.next()) {
				itens.add(preecheItem(rs, colunasPreco, colunasMargem, colunasQtdAtacado, colunasPrecoAtacado));
			}
			return itens;
		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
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

	/**
	 * Group-only version of the description search, with the same join and contains pattern.
	 * codGrupo is bound first and the pattern second.
	 */
	@Override
	public List<Item> listaPorGrupoComDescricaoQueContem(Integer codGrupo, String termo) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Map<Integer, String> colunasPreco = listaNomesColunasPreco();
		Map<Integer, String> colunasMargem = listaNomesColunasMargem();
		Map<Integer, String> colunasQtdAtacado = listaNomesColunasQtdAtacado();
		Map<Integer, String> colunasPrecoAtacado = listaNomesColunasPrecoAtacado();
		try {
			String sql = "SELECT i.*, s.St AS St_st, s.Descricao AS descricao_st, s.Valor AS Valor_st, s.nReg AS nReg_st"
					+ ", s.Seq AS Seq_st, s.Rel AS Rel_st FROM itens i INNER JOIN st s ON i.st like s.st "
					+ "WHERE i.codGrupo = ? AND i.descricao LIKE ?;";
			stmt = conDB.prepareStatement(sql);
			stmt.setInt(1, codGrupo);
			stmt.setString(2, "%" + termo + "%");
			System.out.println(stmt.toString());
			rs = stmt.executeQuery();
			ArrayList<Item> itens = new ArrayList<Item>();
			while (rs.next()) {
				itens.add(preecheItem(rs, colunasPreco, colunasMargem, colunasQtdAtacado, colunasPrecoAtacado));
			}
			return itens;
		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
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

	/**
	 * Lists items of one group and subgroup whose code is in codigosBarras, binding each code as
	 * its own parameter.
	 */
	@Override
	public ArrayList<Item> listaPorGrupoSubGrupoECodigosBarras(Integer codGrupo, Integer codGrupoSub, String[] codigosBarras)
			throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Map<Integer, String> colunasPreco = listaNomesColunasPreco();
		Map<Integer, String> colunasMargem = listaNomesColunasMargem();
		Map<Integer, String> colunasQtdAtacado = listaNomesColunasQtdAtacado();
		Map<Integer, String> colunasPrecoAtacado = listaNomesColunasPrecoAtacado();
		try {
			// For an empty array, a one-element array holding an empty string is used instead.
			// marcadoresParametros then yields one placeholder, so the IN list is never empty,
			// which SQL would reject.
			String[] codigos = codigosBarras.length < 1 ? new String[] { "" } : codigosBarras;
			String sql = "SELECT i.*, s.St AS St_st, s.Descricao AS descricao_st, s.Valor AS Valor_st, s.nReg AS nReg_st"
					+ ", s.Seq AS Seq_st, s.Rel AS Rel_st FROM itens i INNER JOIN st s ON i.st like s.st "
					+ "WHERE i.codGrupo = ? AND i.codGrupoSub = ? AND codigobarra IN (" + marcadoresParametros(codigos.length) + ");";
			stmt = conDB.prepareStatement(sql);
			stmt.setInt(1, codGrupo);
			stmt.setInt(2, codGrupoSub);
			// Codes start at parameter 3 because group and subgroup take 1 and 2. For {"7891",
			// "7892"} the SQL ends IN (?, ?) and the codes go to parameters 3 and 4.
			for (int indice = 0; indice < codigos.length; indice++) {
				stmt.setString(indice + 3, codigos[indice]);
			}
			System.out.println(stmt.toString());
			rs = stmt.executeQuery();
			ArrayList<Item> itens = new ArrayList<Item>();
			while (rs.next()) {
				itens.add(preecheItem(rs, colunasPreco, colunasMargem, colunasQtdAtacado, colunasPrecoAtacado));
			}
			return itens;
		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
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

	/**
	 * Lists every item in one group and subgroup, with no text or code filter.
	 */
	@Override
	public ArrayList<Item> listaPorGrupoESubGrupo(Integer codGrupo, Integer codGrupoSub) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Map<Integer, String> colunasPreco = listaNomesColunasPreco();
		Map<Integer, String> colunasMargem = listaNomesColunasMargem();
		Map<Integer, String> colunasQtdAtacado = listaNomesColunasQtdAtacado();
		Map<Integer, String> colunasPrecoAtacado = listaNomesColunasPrecoAtacado();
		try {
			String sql = "SELECT i.*, s.St AS St_st, s.Descricao AS descricao_st, s.Valor AS Valor_st, s.nReg AS nReg_st"
					+ ", s.Seq AS Seq_st, s.Rel AS Rel_st FROM itens i INNER JOIN st s ON i.st like s.st "
					+ "WHERE i.codGrupo = ? AND i.codGrupoSub = ?;";
			stmt = conDB.prepareStatement(sql);
			stmt.setInt(1, codGrupo);
			stmt.setInt(2, codGrupoSub);
			System.out.println(stmt.toString());
			rs = stmt.executeQuery();
			ArrayList<Item> itens = new ArrayList<Item>();
			while (rs.next()) {
				itens.add(preecheItem(rs, colunasPreco, colunasMargem, colunasQtdAtacado, colunasPrecoAtacado));
			}
			return itens;
		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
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

	/**
	 * Group-only version of listaPorGrupoSubGrupoECodigosBarras. codGrupo is parameter 1, so the
	 * codes start at parameter 2.
	 */
	@Override
	public ArrayList<Item> listaPorGrupoECodigosBarras(Integer codGrupo, String[] codigosBarras) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Map<Integer, String> colunasPreco = listaNomesColunasPreco();
		Map<Integer, String> colunasMargem = listaNomesColunasMargem();
		Map<Integer, String> colunasQtdAtacado = listaNomesColunasQtdAtacado();
		Map<Integer, String> colunasPrecoAtacado = listaNomesColunasPrecoAtacado();
		try {
			// Same empty-array handling as in listaPorGrupoSubGrupoECodigosBarras, so the IN list
			// always holds at least one placeholder.
			String[] codigos = codigosBarras.length < 1 ? new String[] { "" } : codigosBarras;
			String sql = "SELECT i.*, s.St AS St_st, s.Descricao AS descricao_st, s.Valor AS Valor_st, s.nReg AS nReg_st"
					+ ", s.Seq AS Seq_st, s.Rel AS Rel_st FROM itens i INNER JOIN st s ON i.st like s.st "
					+ "WHERE i.codGrupo = ? AND codigoBarra IN (" + marcadoresParametros(codigos.length) + ");";
			stmt = conDB.prepareStatement(sql);
			stmt.setInt(1, codGrupo);
			for (int indice = 0; indice < codigos.length; indice++) {
				stmt.setString(indice + 2, codigos[indice]);
			}
			System.out.println(stmt.toString());
			rs = stmt.executeQuery();
			ArrayList<Item> itens = new ArrayList<Item>();
			while (rs.next()) {
				itens.add(preecheItem(rs, colunasPreco, colunasMargem, colunasQtdAtacado, colunasPrecoAtacado));
			}
			return itens;
		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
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

	/**
	 * Lists every item in one group; this is the broadest of the group filters.
	 */
	@Override
	public ArrayList<Item> listaPorGrupo(Integer codGrupo) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Map<Integer, String> colunasPreco = listaNomesColunasPreco();
		Map<Integer, String> colunasMargem = listaNomesColunasMargem();
		Map<Integer, String> colunasQtdAtacado = listaNomesColunasQtdAtacado();
		Map<Integer, String> colunasPrecoAtacado = listaNomesColunasPrecoAtacado();
		try {
			String sql = "SELECT i.*, s.St AS St_st, s.Descricao AS descricao_st, s.Valor AS Valor_st, s.nReg AS nReg_st"
					+ ", s.Seq AS Seq_st, s.Rel AS Rel_st FROM itens i INNER JOIN st s ON i.st like s.st WHERE i.codGrupo = ?;";
			stmt = conDB.prepareStatement(sql);
			stmt.setInt(1, codGrupo);
			System.out.println(stmt.toString());
			rs = stmt.executeQuery();
			ArrayList<Item> itens = new ArrayList<Item>();
			while (rs.next()) {
				itens.add(preecheItem(rs, colunasPreco, colunasMargem, colunasQtdAtacado, colunasPrecoAtacado));
			}
			return itens;
		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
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

	/**
	 * Maps each barcode to the margin column of store nLoja for every row of itens. There is no st
	 * join, so items lacking an st match are still included. getDouble turns SQL NULL into 0.0, so
	 * a missing margin looks the same as a zero one.
	 */
	@Override
	public Map<String, Double> mapeiaMargensCadastroPorLojaComCodigoBarras(int nLoja) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// the store number bound to the parameter completes the column name (m1, m2, ...)
			String sql = "SELECT CodigoBarra, m? as margem FROM itens;";
			stmt = conDB.prepareStatement(sql);
			stmt.setInt(1, nLoja);
			System.out.println(stmt.toString());
			rs = stmt.executeQuery();
			HashMap<String, Double> mapMargens = new HashMap<>();
			// Rows that share a barcode overwrite one another, so the last row the query yields
			// wins.
			while (rs.next()) {
				mapMargens.put(rs.getString("CodigoBarra"), rs.getDouble("margem"));
			}
			return mapMargens;
		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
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

	/**
	 * Maps each barcode to its ultimoCusto. The value is read as a string and converted with
	 * GeneralUtils.badStringToDouble, the same conversion preecheItem uses for this column, rather
	 * than with getDouble.
	 */
	@Override
	public Map<String, Double> mapeiaUltimoCustoComCodigoBarras() throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "SELECT CodigoBarra, ultimoCusto FROM itens;";
			stmt = conDB.prepareStatement(sql);
			System.out.println(stmt.toString());
			rs = stmt.executeQuery();
			HashMap<String, Double> mapUltimosCustos = new HashMap<>();
			while (rs.next()) {
				mapUltimosCustos.put(rs.getString("CodigoBarra"), GeneralUtils.badStringToDouble(rs.getString("ultimoCusto")));
			}
			return mapUltimosCustos;
		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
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

	/**
	 * Like the one-argument overload, but limited to the given barcodes. nLoja is parameter 1 and
	 * completes the column name, and the codes follow from parameter 2.
	 */
	@Override
	public Map<String, Double> mapeiaMargensCadastroPorLojaComCodigoBarras(int nLoja, String... codsBarras)
			throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// An empty varargs array still produces one placeholder, keeping the IN list valid.
			String[] codigos = codsBarras.length < 1 ? new String[] { "" } : codsBarras;
			String sql = "SELECT CodigoBarra, m? as margem FROM itens WHERE codigoBarra in ("
					+ marcadoresParametros(codigos.length) + ");";
			stmt = conDB.prepareStatement(sql);
			stmt.setInt(1, nLoja);
			// indice + 2 skips the store-number parameter, so three codes land on parameters 2, 3
			// and 4.
			for (int indice = 0; indice < codigos.length; indice++) {
				stmt.setString(indice + 2, codigos[indice]);
			}
			System.out.println(stmt.toString());
			rs = stmt.executeQuery();
			HashMap<String, Double> mapMargens = new HashMap<>();
			while (rs.next()) {
				mapMargens.put(rs.getString("CodigoBarra"), rs.getDouble("margem"));
			}
			return mapMargens;
		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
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

	/**
	 * Maps each barcode to the price column of store nLoja, with the bound number completing p?
	 * just as in the margin lookups. Prices go through badStringToDouble, matching how preecheItem
	 * reads price columns.
	 */
	@Override
	public Map<String, Double> mapeiaPrecosPorLojaComCodigoBarras(int nLoja) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "SELECT CodigoBarra, p? as preco FROM itens;";
			stmt = conDB.prepareStatement(sql);
			stmt.setInt(1, nLoja);
			System.out.println(stmt.toString());
			rs = stmt.executeQuery();
			HashMap<String, Double> mapPrecos = new HashMap<>();
			while (rs.next()) {
				mapPrecos.put(rs.getString("CodigoBarra"), GeneralUtils.badStringToDouble(rs.getString("preco")));
			}
			return mapPrecos;
		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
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

	/**
	 * Barcode-limited price lookup. Parameters follow the same layout as the barcode-limited
	 * margin lookup: store number first, then codes from parameter 2 on.
	 */
	@Override
	public Map<String, Double> mapeiaPrecosPorLojaComCodigoBarras(int nLoja, String... codsBarras) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String[] codigos = codsBarras.length < 1 ? new String[] { "" } : codsBarras;
			String sql = "SELECT CodigoBarra, p? as preco FROM itens WHERE codigobarra in ("
					+ marcadoresParametros(codigos.length) + ");";
			stmt = conDB.prepareStatement(sql);
			stmt.setInt(1, nLoja);
			for (int indice = 0; indice < codigos.length; indice++) {
				stmt.setString(indice + 2, codigos[indice]);
			}
			System.out.println(stmt.toString());
			rs = stmt.executeQuery();
			HashMap<String, Double> mapPrecos = new HashMap<>();
			while (rs.next()) {
				mapPrecos.put(rs.getString("CodigoBarra"), GeneralUtils.badStringToDouble(rs.getString("preco")));
			}
			return mapPrecos;
		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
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

	/**
	 * Keys margins by nInterno instead of by barcode. getInt maps a NULL nInterno to 0, and rows
	 * with equal nInterno overwrite each other.
	 */
	@Override
	public Map<Integer, Double> mapeiaMargensCadastroPorLojaComNInterno(int nLoja) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "SELECT nInterno, m? as margem FROM itens;";
			stmt = conDB.prepareStatement(sql);
			stmt.setInt(1, nLoja);
			System.out.println(stmt.toString());
			rs = stmt.executeQuery();
			HashMap<Integer, Double> mapPrecos = new HashMap<>();
			while (rs.next()) {
				mapPrecos.put(rs.getInt("nInterno"), rs.getDouble("margem"));
			}
			return mapPrecos;
		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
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

	/**
	 * Price lookup keyed by nInterno. Unlike the barcode-keyed price lookups, it reads the price
	 * with getDouble rather than through badStringToDouble, so a NULL price becomes 0.0.
	 */
	@Override
	public Map<Integer, Double> mapeiaPrecosPorLojaComNInterno(int nLoja) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "SELECT nInterno, p? as preco FROM itens;";
			stmt = conDB.prepareStatement(sql);
			stmt.setInt(1, nLoja);
			System.out.println(stmt.toString());
			rs = stmt.executeQuery();
			HashMap<Integer, Double> mapPrecos = new HashMap<>();
			while (rs.next()) {
				mapPrecos.put(rs.getInt("nInterno"), rs.getDouble("preco"));
			}
			return mapPrecos;
		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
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

	/**
	 * Lists items whose descricao contains termo, across all groups. Returns an empty list when
	 * nothing matches.
	 */
	@Override
	public ArrayList<Item> listaComDescricaoQueContem(String termo) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Map<Integer, String> colunasPreco = listaNomesColunasPreco();
		Map<Integer, String> colunasMargem = listaNomesColunasMargem();
		Map<Integer, String> colunasQtdAtacado = listaNomesColunasQtdAtacado();
		Map<Integer, String> colunasPrecoAtacado = listaNomesColunasPrecoAtacado();
		try {
			String sql = "SELECT i.*, s.St AS St_st, s.Descricao AS descricao_st, s.Valor AS Valor_st, s.nReg AS nReg_st"
					+ ", s.Seq AS Seq_st, s.Rel AS Rel_st FROM itens i INNER JOIN st s ON i.st like s.st WHERE i.descricao like ?;";
			stmt = conDB.prepareStatement(sql);
			stmt.setString(1, "%" + termo + "%");
			System.out.println(stmt.toString());
			rs = stmt.executeQuery();
			ArrayList<Item> itens = new ArrayList<Item>();
			while (rs.next()) {
				itens.add(preecheItem(rs, colunasPreco, colunasMargem, colunasQtdAtacado, colunasPrecoAtacado));
			}
			return itens;
		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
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

	/**
	 * Contains search on codigoBarra: a partial code such as 789 matches every code that has those
	 * digits anywhere in it.
	 */
	@Override
	public ArrayList<Item> listaComCodBarrasQueContem(String termo) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Map<Integer, String> colunasPreco = listaNomesColunasPreco();
		Map<Integer, String> colunasMargem = listaNomesColunasMargem();
		Map<Integer, String> colunasQtdAtacado = listaNomesColunasQtdAtacado();
		Map<Integer, String> colunasPrecoAtacado = listaNomesColunasPrecoAtacado();
		try {
			String sql = "SELECT i.*, s.St AS St_st, s.Descricao AS descricao_st, s.Valor AS Valor_st, s.nReg AS nReg_st"
					+ ", s.Seq AS Seq_st, s.Rel AS Rel_st FROM itens i INNER JOIN st s ON i.st like s.st WHERE i.codigoBarra like ?;";
			stmt = conDB.prepareStatement(sql);
			stmt.setString(1, "%" + termo + "%");
			System.out.println(stmt.toString());
			rs = stmt.executeQuery();
			ArrayList<Item> itens = new ArrayList<Item>();
			while (rs.next()) {
				itens.add(preecheItem(rs, colunasPreco, colunasMargem, colunasQtdAtacado, colunasPrecoAtacado));
			}
			return itens;
		} catch (SQLException sqlException) {
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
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

	/**
	 * Looks up the items with exactly these barcodes. Codes that match no row are simply absent
	 * from the result, and the list follows the database's row order rather than the argument
	 * order.
	 */
	@Override
	public ArrayList<Item> lista(String... codsBarras) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Map<Integer, String> colunasPreco = listaNomesColunasPreco();
		Map<Integer, String> colunasMargem = listaNomesColunasMargem();
		Map<Integer, String> colunasQtdAtacado = listaNomesColunasQtdAtacado();
		Map<Integer, String> colunasPrecoAtacado = listaNomesColunasPrecoAtacado();
		try {
			// Builds the same comma-separated placeholder list that marcadoresParametros produces,
			// one ? per code; three codes give ?, ?, ?.
			String codigosBarras = "";
			int tamanho = codsBarras.length;
			int i = 0;
			for (String codigoBarra : codsBarras) {
				if (i == tamanho - 1) {
					codigosBarras = codigosBarras + "?";
				} else {
					codigosBarras = codigosBarras + "?, ";
				}
				i++;
			}
			String sql = "SELECT i.*, s.St AS St_st, s.Descricao AS descricao_st, s.Valor AS Valor_st, s.nReg AS nReg_st"
					+ ", s.Seq AS Seq_st, s.Rel AS Rel_st FROM itens i INNER JOIN st s ON i.st like s.st"
					+ " WHERE i.codigoBarra in (" + codigosBarras + ");";
			stmt = conDB.prepareStatement(sql);
			// The codes are the only parameters, so they start at index 1.
			for (int indice = 0; indice < tamanho; indice++) {
				stmt.setString(indice + 1, codsBarras[indice]);
			}
			System.out.println(stmt.toString());
			rs = stmt.executeQuery();
			ArrayList<Item> itens = new ArrayList<Item>();
			while (rs.next()) {
				itens.add(preecheItem(rs, colunasPreco, colunasMargem, colunasQtdAtacado, colunasPrecoAtacado));
			}
			return itens;
		} catch (SQLException sqlException) {
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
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

	/**
	 * Lists items whose coddesativado flag is false; preecheItem copies this same flag into
	 * setDesativado.
	 */
	@Override
	public List<Item> listaAtivos() throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Map<Integer, String> colunasPreco = listaNomesColunasPreco();
		Map<Integer, String> colunasMargem = listaNomesColunasMargem();
		Map<Integer, String> colunasQtdAtacado = listaNomesColunasQtdAtacado();
		Map<Integer, String> colunasPrecoAtacado = listaNomesColunasPrecoAtacado();
		try {
			String sql = "SELECT i.*, s.St AS St_st, s.Descricao AS descricao_st, s.Valor AS Valor_st, s.nReg AS nReg_st"
					+ ", s.Seq AS Seq_st, s.Rel AS Rel_st FROM itens i INNER JOIN st s ON i.st like s.st WHERE i.coddesativado = false;";
			stmt = conDB.prepareStatement(sql);
			System.out.println(stmt.toString());
			rs = stmt.executeQuery();
			ArrayList<Item> itens = new ArrayList<Item>();
			while (rs.next()) {
				itens.add(preecheItem(rs, colunasPreco, colunasMargem, colunasQtdAtacado, colunasPrecoAtacado));
			}
			return itens;
		} catch (SQLException sqlException) {
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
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

	/**
	 * Lists every item that has a matching st row, with no filter applied.
	 */
	@Override
	public ArrayList<Item> lista() throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Map<Integer, String> colunasPreco = listaNomesColunasPreco();
		Map<Integer, String> colunasMargem = listaNomesColunasMargem();
		Map<Integer, String> colunasQtdAtacado = listaNomesColunasQtdAtacado();
		Map<Integer, String> colunasPrecoAtacado = listaNomesColunasPrecoAtacado();
		try {
			String sql = "SELECT i.*, s.St AS St_st, s.Descricao AS descricao_st, s.Valor AS Valor_st, s.nReg AS nReg_st"
					+ ", s.Seq AS Seq_st, s.Rel AS Rel_st FROM itens i INNER JOIN st s ON i.st like s.st;";
			stmt = conDB.prepareStatement(sql);
			System.out.println(stmt.toString());
			rs = stmt.executeQuery();
			ArrayList<Item> itens = new ArrayList<Item>();
			while (rs.next()) {
				itens.add(preecheItem(rs, colunasPreco, colunasMargem, colunasQtdAtacado, colunasPrecoAtacado));
			}
			return itens;
		} catch (SQLException sqlException) {
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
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

	/**
	 * Runs the same query as lista() but keys the result by nInterno. When several rows share an
	 * nInterno, for instance one item matching two st rows, only the last one read is kept.
	 */
	@Override
	public Map<Integer, Item> mapeiaComNInterno() throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Map<Integer, String> colunasPreco = listaNomesColunasPreco();
		Map<Integer, String> colunasMargem = listaNomesColunasMargem();
		Map<Integer, String> colunasQtdAtacado = listaNomesColunasQtdAtacado();
		Map<Integer, String> colunasPrecoAtacado = listaNomesColunasPrecoAtacado();
		try {
			String sql = "SELECT i.*, s.St AS St_st, s.Descricao AS descricao_st, s.Valor AS Valor_st, s.nReg AS nReg_st"
					+ ", s.Seq AS Seq_st, s.Rel AS Rel_st FROM itens i INNER JOIN st s ON i.st like s.st;";
			stmt = conDB.prepareStatement(sql);
			System.out.println(stmt.toString());
			rs = stmt.executeQuery();
			HashMap<Integer, Item> itens = new HashMap<Integer, Item>();
			while (rs.next()) {
				Item item = preecheItem(rs, colunasPreco, colunasMargem, colunasQtdAtacado, colunasPrecoAtacado);
				itens.put(item.getnInterno(), item);
			}
			return itens;
		} catch (SQLException sqlException) {
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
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

	/**
	 * Keyed version of lista(String...): returns the items for the given barcodes, each placed
	 * under its own codigoBarra. A code with no row gets no key.
	 */
	@Override
	public Map<String, Item> mapeiaComCodigoBarra(String... codsBarras) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Map<Integer, String> colunasPreco = listaNomesColunasPreco();
		Map<Integer, String> colunasMargem = listaNomesColunasMargem();
		Map<Integer, String> colunasQtdAtacado = listaNomesColunasQtdAtacado();
		Map<Integer, String> colunasPrecoAtacado = listaNomesColunasPrecoAtacado();
		try {
			String sql = "SELECT i.*, s.St AS St_st, s.Descricao AS descricao_st, s.Valor AS Valor_st, s.nReg AS nReg_st"
					+ ", s.Seq AS Seq_st, s.Rel AS Rel_st FROM itens i INNER JOIN st s ON i.st like s.st WHERE i.codigoBarra in ("
					+ marcadoresParametros(codsBarras.length) + ");";
			stmt = conDB.prepareStatement(sql);
			for (int indice = 0; indice < codsBarras.length; indice++) {
				stmt.setString(indice + 1, codsBarras[indice]);
			}
			System.out.println(stmt.toString());
			rs = stmt.executeQuery();
			HashMap<String, Item> itens = new HashMap<String, Item>();
			while (rs.next()) {
				Item item = preecheItem(rs, colunasPreco, colunasMargem, colunasQtdAtacado, colunasPrecoAtacado);
				itens.put(item.getCodigoBarra(), item);
			}
			return itens;
		} catch (SQLException sqlException) {
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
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

	/**
	 * Returns all items that have a matching st row, keyed by codigoBarra. Equal codes overwrite
	 * each other, so the last row read wins.
	 */
	@Override
	public Map<String, Item> mapeiaComCodigoBarra() throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Map<Integer, String> colunasPreco = listaNomesColunasPreco();
		Map<Integer, String> colunasMargem = listaNomesColunasMargem();
		Map<Integer, String> colunasQtdAtacado = listaNomesColunasQtdAtacado();
		Map<Integer, String> colunasPrecoAtacado = listaNomesColunasPrecoAtacado();
		try {
			String sql = "SELECT i.*, s.St AS St_st, s.Descricao AS descricao_st, s.Valor AS Valor_st, s.nReg AS nReg_st"
					+ ", s.Seq AS Seq_st, s.Rel AS Rel_st FROM itens i INNER JOIN st s ON i.st like s.st;";
			stmt = conDB.prepareStatement(sql);
			System.out.println(stmt.toString());
			rs = stmt.executeQuery();
			HashMap<String, Item> itens = new HashMap<String, Item>();
			while (rs.next()) {
				Item item = preecheItem(rs, colunasPreco, colunasMargem, colunasQtdAtacado, colunasPrecoAtacado);
				itens.put(item.getCodigoBarra(), item);
			}
			return itens;
		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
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

	/**
	 * Returns the item with the given nInterno, or null when no row matches. If several joined
	 * rows match, only the first one read is used.
	 */
	@Override
	public Item buscaPorNInterno(Integer nInterno) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Map<Integer, String> colunasPreco = listaNomesColunasPreco();
		Map<Integer, String> colunasMargem = listaNomesColunasMargem();
		Map<Integer, String> colunasQtdAtacado = listaNomesColunasQtdAtacado();
		Map<Integer, String> colunasPrecoAtacado = listaNomesColunasPrecoAtacado();
		try {
			String sql = "SELECT i.*, s.St AS St_st, s.Descricao AS descricao_st, s.Valor AS Valor_st, s.nReg AS nReg_st"
					+ ", s.Seq AS Seq_st, s.Rel AS Rel_st FROM itens i INNER JOIN st s ON i.st like s.st WHERE i.nInterno = ?;";
			stmt = conDB.prepareStatement(sql);
			stmt.setInt(1, nInterno);
			System.out.println(stmt.toString());
			rs = stmt.executeQuery();
			Item item = null;
			if (rs.next()) {
				item = preecheItem(rs, colunasPreco, colunasMargem, colunasQtdAtacado, colunasPrecoAtacado);
			}
			return item;
		} catch (SQLException sqlException) {
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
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

	/**
	 * Returns each codigoBarra value of itens once. There is no st join, so items without an st
	 * match appear here even though the Item-building lookups leave them out.
	 */
	@Override
	public ArrayList<String> listaCodigosBarrasDistintos() throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "SELECT DISTINCT(codigoBarra) AS codigoBarra FROM itens;";
			stmt = conDB.prepareStatement(sql);
			System.out.println(stmt.toString());
			rs = stmt.executeQuery();
			ArrayList<String> codigosBarras = new ArrayList<>();
			while (rs.next()) {
				codigosBarras.add(rs.getString("codigoBarra"));
			}
			return codigosBarras;
		} catch (SQLException sqlException) {
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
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

	/**
	 * Returns the first item whose code matches the argument as a LIKE pattern, or null. The
	 * argument is not wrapped in %, so a plain code matches only equal codes, while % or _ inside
	 * it widen the match.
	 */
	@Override
	public Item buscaPorCodigoBarra(String codigoBarra) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Map<Integer, String> colunasPreco = listaNomesColunasPreco();
		Map<Integer, String> colunasMargem = listaNomesColunasMargem();
		Map<Integer, String> colunasQtdAtacado = listaNomesColunasQtdAtacado();
		Map<Integer, String> colunasPrecoAtacado = listaNomesColunasPrecoAtacado();
		try {
			String sql = "SELECT i.*, s.St AS St_st, s.Descricao AS descricao_st, s.Valor AS Valor_st, s.nReg AS nReg_st"
					+ ", s.Seq AS Seq_st, s.Rel AS Rel_st FROM itens i INNER JOIN st s ON i.st like s.st WHERE i.codigoBarra like ?;";
			stmt = conDB.prepareStatement(sql);
			stmt.setString(1, codigoBarra);
			System.out.println(stmt.toString());
			rs = stmt.executeQuery();
			Item item = null;
			if (rs.next()) {
				item = preecheItem(rs, colunasPreco, colunasMargem, colunasQtdAtacado, colunasPrecoAtacado);
			}
			return item;
		} catch (SQLException sqlException) {
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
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

	/**
	 * Single-row lookup by descricao using the same rules. A pattern without wildcards finds an
	 * exact description, a pattern with wildcards returns the first matching row read, and the
	 * result is null when nothing matches.
	 */
	@Override
	public Item buscaPorDescricao(String descricao) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Map<Integer, String> colunasPreco = listaNomesColunasPreco();
		Map<Integer, String> colunasMargem = listaNomesColunasMargem();
		Map<Integer, String> colunasQtdAtacado = listaNomesColunasQtdAtacado();
		Map<Integer, String> colunasPrecoAtacado = listaNomesColunasPrecoAtacado();
		try {
			String sql = "SELECT i.*, s.St AS St_st, s.Descricao AS descricao_st, s.Valor AS Valor_st, s.nReg AS nReg_st"
					+ ", s.Seq AS Seq_st, s.Rel AS Rel_st FROM itens i INNER JOIN st s ON i.st like s.st WHERE i.descricao like ?;";
			stmt = conDB.prepareStatement(sql);
			stmt.setString(1, descricao);
			System.out.println(stmt.toString());
			rs = stmt.executeQuery();
			Item item = null;
			if (rs.next()) {
				item = preecheItem(rs, colunasPreco, colunasMargem, colunasQtdAtacado, colunasPrecoAtacado);
			}
			return item;
		} catch (SQLException sqlException) {
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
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

	/**
	 * Copies the current row of rs into a new Item. Fixed itens columns are read by name and the
	 * aliased st columns go into an St object. For each store number in the four column maps, that
	 * store's column value goes into the matching per-store map. The maps are passed in rather
	 * than read here, so one set of INFORMATION_SCHEMA queries serves every row of a result set.
	 */
	private Item preecheItem(ResultSet rs, Map<Integer, String> colunasPreco, Map<Integer, String> colunasMargem,
			Map<Integer, String> colunasQtdAtacado, Map<Integer, String> colunasPrecoAtacado) throws SQLException {
		Item item = new Item();
		item.setnInterno(rs.getInt("nInterno"));
		item.setCodigoBarra(rs.getString("codigoBarra"));
		item.setDescricao(rs.getString("descricao"));
		item.setAbreviacao(rs.getString("abreviacao"));
		// Keeps the item's own st value exactly as read from itens, separate from the joined st
		// row that is filled in below.
		item.setStCadastro(rs.getString("st"));
		St st = new St();
		st.setNreg(rs.getInt("nReg_st"));
		st.setSt(rs.getString("St_st"));
		// JDBC matches column labels case-insensitively, so Descricao_st finds the descricao_st
		// alias given in the queries.
		st.setDescricao(rs.getString("Descricao_st"));
		st.setRel(rs.getString("Rel_st"));
		st.setValor(rs.getDouble("Valor_st"));
		st.setSeq(rs.getInt("Seq_st"));
		item.setSt(st);
		item.setQtdEmb(rs.getDouble("qtdEmb"));
		item.setCodGrupo(rs.getInt("codGrupo"));
		item.setCodGrupoSub(rs.getInt("codGrupoSub"));
		item.setCodGrupoMarca(rs.getInt("codGrupoMarca"));
		// getBoolean reads coddesativado, the flag that listaAtivos filters on.
		item.setDesativado(rs.getBoolean("coddesativado"));
		item.setUltimoCusto(GeneralUtils.badStringToDouble(rs.getString("ultimoCusto")));
		item.setCodigoNcm(rs.getString("codigoNcm"));
		item.setCodPisCofinsSaida(rs.getString("codPisCofinsSaida"));
		item.setBaseCreditoPis(rs.getString("baseCreditoPis"));
		item.setCodTabela(rs.getInt("codTabela"));
		item.setUnidade(rs.getString("unid"));
		item.setUnidadeCompra(rs.getString("unidadeCompra"));
		item.setIpi(rs.getDouble("ipi"));
		// per_ipi is parsed with Double.valueOf first. A NumberFormatException, or the
		// NullPointerException thrown for a NULL column, sends the value to badStringToDouble
		// instead; for example 5.5 parses directly, while text Double.valueOf rejects takes the
		// fallback.
		try {
			item.setPerIpi(Double.valueOf(rs.getString("per_ipi")));
		} catch (Exception e) {
			item.setPerIpi(GeneralUtils.badStringToDouble(rs.getString("per_ipi")));
		}
		// Keys are store numbers from colunasPreco, and values come from the columns those numbers
		// map to; an entry 3 to P3 puts this row's P3 value under key 3.
		Map<Integer, Double> mapPrecos = new HashMap<Integer, Double>();
		for (Entry<Integer, String> entry : colunasPreco.entrySet()) {
			mapPrecos.put(entry.getKey(), GeneralUtils.badStringToDouble(rs.getString(entry.getValue())));
		}
		item.setPrecosVenda(mapPrecos);
		Map<Integer, Double> mapMargens = new HashMap<Integer, Double>();
		// Margins are read with getDouble directly, so a NULL margin column becomes 0.0, whereas
		// both price maps go through badStringToDouble.
		for (Entry<Integer, String> entry : colunasMargem.entrySet()) {
			mapMargens.put(entry.getKey(), rs.getDouble(entry.getValue()));
		}
		item.setMargensCadastro(mapMargens);
		Map<Integer, Integer> mapQtdsAtacado = new HashMap<Integer, Integer>();
		// Quantities are read as text and converted with badStringToInt.
		for (Entry<Integer, String> entry : colunasQtdAtacado.entrySet()) {
			mapQtdsAtacado.put(entry.getKey(), GeneralUtils.badStringToInt(rs.getString(entry.getValue())));
		}
		item.setQtdsAtacado(mapQtdsAtacado);
		Map<Integer, Double> mapPrecosAtacado = new HashMap<Integer, Double>();
		for (Entry<Integer, String> entry : colunasPrecoAtacado.entrySet()) {
			mapPrecosAtacado.put(entry.getKey(), GeneralUtils.badStringToDouble(rs.getString(entry.getValue())));
		}
		item.setPrecosAtacado(mapPrecosAtacado);
		return item;
	}

	/**
	 * The five column-name lookups differ only in the prefix letter they pass to
	 * listaNomesColunasLojas: L, M, P, Q and A. Each call runs one INFORMATION_SCHEMA query.
	 */
	@Override
	public Map<Integer, String> listaNomesColunasLojaFezCarga() throws DAOException {
		return listaNomesColunasLojas("L");
	}

	@Override
	public Map<Integer, String> listaNomesColunasMargem() throws DAOException {
		return listaNomesColunasLojas("M");
	}

	@Override
	public Map<Integer, String> listaNomesColunasPreco() throws DAOException {
		return listaNomesColunasLojas("P");
	}

	@Override
	public Map<Integer, String> listaNomesColunasQtdAtacado() throws DAOException {
		return listaNomesColunasLojas("Q");
	}

	@Override
	public Map<Integer, String> listaNomesColunasPrecoAtacado() throws DAOException {
		return listaNomesColunasLojas("A");
	}

	/**
	 * Returns quantidade question marks joined by comma and space for an IN list: 3 gives ?, ?, ?
	 * and 0 gives an empty string. It is static because it uses no instance state.
	 */
	private static String marcadoresParametros(int quantidade) {
		StringBuilder marcadores = new StringBuilder();
		for (int i = 0; i < quantidade; i++) {
			if (i > 0) {
				marcadores.append(", ");
			}
			marcadores.append("?");
		}
		return marcadores.toString();
	}

	// maps store number to column name for columns made of the prefix followed by digits only
	private HashMap<Integer, String> listaNomesColunasLojas(String inicio) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Filters by the literal schema name central and table itens, so the lookup reads that
			// schema whatever the connection's default database is. The prefix pattern is bound as
			// a parameter.
			String sql = "SELECT COLUMN_NAME as coluna FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA LIKE 'central' AND "
					+ "TABLE_NAME LIKE 'itens' AND COLUMN_NAME like ?;";
			stmt = conDB.prepareStatement(sql);
			// The prefix followed by % matches every column that starts with it, including ones
			// whose remainder is not a number; those are filtered out below.
			stmt.setString(1, inicio + "%");
			System.out.println(stmt.toString());
			rs = stmt.executeQuery();
			ArrayList<String> colunas = new ArrayList<>();
			while (rs.next()) {
				colunas.add(rs.getString("coluna"));
			}
			HashMap<Integer, String> mapColunasPreco = new HashMap<>();
			// Example with prefix P: P1 becomes key 1 and P12 becomes key 12, while a column Pxyz
			// is skipped because xyz is not all digits. P01 and P1 would both give key 1, and
			// whichever comes later in the result set replaces the earlier one.
			for (String coluna : colunas) {
				// substring(1) drops exactly one character, which matches the one-letter prefixes
				// that every caller here passes.
				String parteDepoisDoPrefixo = coluna.substring(1, coluna.length());
				if (GeneralUtils.soNumero(parteDepoisDoPrefixo)) {
					int nLoja = Integer.valueOf(parteDepoisDoPrefixo);
					mapColunasPreco.put(nLoja, coluna);
				}
			}
			return mapColunasPreco;
		} catch (SQLException sqlException) {
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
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
