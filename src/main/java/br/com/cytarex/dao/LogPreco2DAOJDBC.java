/*
 * Reads and writes price-change log rows in the logpreco2 table over a JDBC connection supplied by
 * the caller. Both read methods bind a date range as yyyy-MM-dd HH:mm:ss text plus a store number.
 * They rebuild each row through criaLogPreco2 with that same formatter and group the rows in a map
 * keyed by the trimmed barcode; one of them also narrows the rows to a given list of barcodes. The
 * insert splits the log date into separate date and time columns and returns the generated key.
 * Each method opens and closes its own statement and result set, while the connection stays open
 * and belongs to the caller.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.LogPreco2;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.GeneralUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogPreco2DAOJDBC implements LogPreco2DAO{

	// Informações de contexto
	private Connection conDB;
	
	/**
	 * The connection is kept for every call and is not closed here, so the caller must keep it
	 * open while this object is used and close it afterwards.
	 */
	public LogPreco2DAOJDBC(Connection conDB) {
		this.conDB = conDB;
	}
	
	/**
	 * Lista todos os logs da tabela LogPreco2 entre Data de início e fim;
	 * @param dataInicial
	 * @param dataFinal
	 * @param codigosBarras
	 * @param nLoja
	 * @return Map(String CodigoBarra, List<LogPreco2>) - Mapa onde a chave será o código de barras e o valor a lista de registro de log.
	 * @throws DAOException
	 */
	@Override
	public Map<String, List<LogPreco2>> mapeiaLogsComCodigoBarra(Date dataInicial, Date dataFinal, String[] codigosBarras, int nLoja) throws DAOException {

        // Declared outside the try so the finally block can close them after a normal return or
        // after a DAOException is thrown.
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // The IN list gets one placeholder per barcode, so the SQL text is built on each call;
            // with two barcodes the text ends in "codigobarras in (?,?) AND nLoja = ?;".
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT * FROM logpreco2 WHERE data BETWEEN ? AND ? ").append("AND codigobarras in (");
            for (int i = 0; i < codigosBarras.length; i++) {
                if (i > 0) {
                    sb.append(",");
                }
                sb.append("?");
            }
            sb.append(") AND nLoja = ?;");
            String sql = sb.toString();
            stmt = conDB.prepareStatement(sql);
            // The same formatter writes both range bounds and, inside criaLogPreco2, parses each
            // row's joined date and time, so its pattern has to fit both uses.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            stmt.setString(1, sdf.format(dataInicial));
            stmt.setString(2, sdf.format(dataFinal));
            // Barcodes take parameters 3 onward in array order; with two barcodes they go to
            // indexes 3 and 4, and the store number lands at 3 + 2 = 5, which matches the
            // placeholder order built above.
            for (int i = 0; i < codigosBarras.length; i++) {
                stmt.setString(3 + i, codigosBarras[i]);
            }
            stmt.setInt(3 + codigosBarras.length, nLoja);

            rs = stmt.executeQuery();

            // Variável para armazenar o retorno
            Map<String, List<LogPreco2>> map = new HashMap<>();

            // Lista de logs do código de barras atual
            List<LogPreco2> logsItem = null;

            while (rs.next()) {

                LogPreco2 log = criaLogPreco2(rs, sdf);

                // Inclui no Mapa
                logsItem = map.get(log.getCodigoBarra().trim());
                // The first row for a barcode creates its list and later rows are appended, so
                // each list keeps the result set's row order. Keys are trimmed, so "789 " and
                // "789" share one list, while each stored LogPreco2 keeps its untrimmed value.
                if (logsItem == null) {
                    logsItem = new ArrayList<LogPreco2>();
                    logsItem.add(log);
                    map.put(log.getCodigoBarra().trim(), logsItem);
                } else {
                    logsItem.add(log);
                }
            }

            return map;

        } catch (SQLException | ParseException e) {
            // A date or time column that does not parse is reported the same way as an SQL
            // failure, wrapped with its stack trace text in a DAOException.
            e.printStackTrace();
            throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(e), null);
        } finally {
            try {
                rs.close();
            } catch (Exception e) {
                System.err.println("Erro no fechamento do ResultSet em " + getClass());
            }
            try {
                stmt.close();
            } catch (Exception e) {
                System.err.println("Erro no fechamento do PreparedStatement em " + getClass());
            }
        }
	}

	/**
	 * Maps one row to a LogPreco2 by column name, which lets both SELECT * queries share it. The
	 * date text and the time text are joined with a space and parsed with the caller's formatter,
	 * so together they must form one yyyy-MM-dd HH:mm:ss string or a ParseException is thrown. The
	 * price columns are read as text and converted by GeneralUtils.badStringToDouble.
	 */
	private LogPreco2 criaLogPreco2(ResultSet rs, SimpleDateFormat sdf) throws SQLException, ParseException {

		LogPreco2 logPreco2 = new LogPreco2();
		
		logPreco2.setCodGrupo(rs.getInt("codGrupo"));
		logPreco2.setCodSub(rs.getInt("codSub"));
		logPreco2.setCodigoBarra(rs.getString("codigoBarras"));
		logPreco2.setCodMarca(rs.getInt("codMarca"));
		logPreco2.setData(sdf.parse(new StringBuilder().append(rs.getString("data")).append(" ").append(rs.getString("hora")).toString()));
		logPreco2.setDescricao(rs.getString("descricao"));
		logPreco2.setnLoja(rs.getInt("nLoja"));
		logPreco2.setNomeUsuario(rs.getString("nome"));
		logPreco2.setnReg(rs.getInt("nReg"));
		logPreco2.setPrecoAnterior(GeneralUtils.badStringToDouble(rs.getString("precoAnt")));
		logPreco2.setPrecoNovo(GeneralUtils.badStringToDouble(rs.getString("precoNovo")));

		return logPreco2;
	}


	/**
	 * Same grouping as the barcode overload but over every barcode of the store in the date range.
	 */
	@Override
	public Map<String, List<LogPreco2>> mapeiaLogsComCodigoBarra(Date dataInicial, Date dataFinal, int nLoja) throws DAOException {

        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // Same mapping and grouping as the barcode overload, but with no IN list the store
            // number is always parameter 3.
            String sql = "SELECT * FROM logpreco2 WHERE data BETWEEN ? AND ? AND nLoja = ?;";
            stmt = conDB.prepareStatement(sql);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            stmt.setString(1, sdf.format(dataInicial));
            stmt.setString(2, sdf.format(dataFinal));
            stmt.setInt(3, nLoja);

            rs = stmt.executeQuery();

            // Variável para armazenar o retorno
            Map<String, List<LogPreco2>> map = new HashMap<>();

            // Lista de logs do código de barras atual
            List<LogPreco2> logsItem = null;

            while (rs.next()) {

                LogPreco2 log = criaLogPreco2(rs, sdf);

                // Inclui no Mapa
                logsItem = map.get(log.getCodigoBarra().trim());
                if (logsItem == null) {
                    logsItem = new ArrayList<LogPreco2>();
                    logsItem.add(log);
                    map.put(log.getCodigoBarra().trim(), logsItem);
                } else {
                    logsItem.add(log);
                }
            }

            return map;

        } catch (SQLException | ParseException e) {
            e.printStackTrace();
            throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(e), null);
        } finally {
            try {
                rs.close();
            } catch (Exception e) {
                System.err.println("Erro no fechamento do ResultSet em " + getClass());
            }
            try {
                stmt.close();
            } catch (Exception e) {
                System.err.println("Erro no fechamento do PreparedStatement em " + getClass());
            }
        }
	}

	/**
	 * Método para inserir o log no banco de dados
	 * 
	 * @param logPreco2
	 * @return Integer - Chave primária do registro gerado.
	 */
	@Override
	public Integer adiciona(LogPreco2 logPreco2) throws DAOException {
		
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // Date and time go to separate Data and Hora columns, the same pair that criaLogPreco2
            // joins back together on read.
            String sql = "INSERT INTO logpreco2 (nLoja, Data, Hora, CodGrupo, CodSub, CodMarca, CodigoBarras, PrecoAnt, PrecoNovo, Nome, Descricao) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
            stmt = conDB.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);

            stmt.setInt(1, logPreco2.getnLoja());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            stmt.setString(2, sdf.format(logPreco2.getData()));
            // Changing the pattern on the same formatter yields the time part of the same Date, so
            // one instant gives yyyy-MM-dd text for parameter 2 and HH:mm:ss text for parameter 3.
            sdf.applyPattern("HH:mm:ss");
            stmt.setString(3, sdf.format(logPreco2.getData()));
            stmt.setInt(4, logPreco2.getCodGrupo());
            stmt.setInt(5, logPreco2.getCodSub());
            stmt.setInt(6, logPreco2.getCodMarca());
            stmt.setString(7, logPreco2.getCodigoBarra());

            // Prices are written as text with exactly two decimals, e.g. 12.5 becomes "12.50".
            // DecimalFormat follows the default locale, so the decimal separator may be a comma.
            DecimalFormat df = new DecimalFormat("0.00");

            stmt.setString(8, df.format(logPreco2.getPrecoAnterior()));
            stmt.setString(9, df.format(logPreco2.getPrecoNovo()));
            stmt.setString(10, logPreco2.getNomeUsuario());
            stmt.setString(11, logPreco2.getDescricao());

            stmt.execute();
            // Stays null when the driver returns no generated key, so callers must be ready for a
            // null result.
            Integer generatedKey = null;
            rs = stmt.getGeneratedKeys();

            if (rs.next()) {
                generatedKey = rs.getInt(1);
            }
            return generatedKey;
        } catch (SQLException sqlException) {
            throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
        } finally {
            try {
                rs.close();
            } catch (Exception e) {
                System.err.println("Erro no fechamento do ResultSet em " + getClass());
            }
            try {
                stmt.close();
            } catch (Exception e) {
                System.err.println("Erro no fechamento do PreparedStatement em " + getClass());
            }
        }
	}
}
