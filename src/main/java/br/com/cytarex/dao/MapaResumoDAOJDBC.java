/*
 * Reads map-summary rows for one store over a date range from the maparesumo table through a
 * caller-supplied JDBC connection and turns each row into a MapaResumo. Dates go to the query as
 * yyyy-MM-dd text. Several monetary columns are read as strings and converted by
 * GeneralUtils.badStringToDouble, and the conference date and time columns are joined before
 * parsing. SQL and parse failures leave as DAOException, and the statement and result set are
 * closed in finally, where close errors are only printed.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.MapaResumo;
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

public class MapaResumoDAOJDBC implements MapaResumoDAO {

	/**
	 * Supplied by the caller; this class only creates statements from it and never opens or closes
	 * it.
	 */
	private Connection conDB;

	public MapaResumoDAOJDBC(Connection conDB) {
		this.conDB = conDB;
	}

	@Override
	public ArrayList<MapaResumo> listaPorLojaComDataEntre(Integer nLoja, Date dataInicial, Date dataFinal)
			throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			String sql = "SELECT * FROM maparesumo WHERE nLoja = ? AND data BETWEEN ? AND ?;";
			stmt = conDB.prepareStatement(sql);
			stmt.setInt(1, nLoja);
			// Both bounds are sent as date-only strings and BETWEEN includes each end, so rows
			// dated on dataInicial and on dataFinal both match, whatever time of day those Dates
			// carry.
			final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			stmt.setString(2, sdf.format(dataInicial));
			stmt.setString(3, sdf.format(dataFinal));
			rs = stmt.executeQuery();
			
			ArrayList<MapaResumo> lista = new ArrayList<>();
			
			while (rs.next()) {
				MapaResumo mapaResumo = new MapaResumo();
				mapaResumo.setCancelamento(GeneralUtils.badStringToDouble(rs.getString("cancelamento")));
				mapaResumo.setContadorReducaoZ(rs.getString("contadorReducaoZ"));
				mapaResumo.setContadorReinicio(rs.getString("contadorReinicio"));
				mapaResumo.setCooFinal(rs.getString("cooFinal"));
				mapaResumo.setCooInicial(rs.getString("cooInicial"));
				mapaResumo.setData(sdf.parse(rs.getString("data")));
				String dataConferencia = rs.getString("dataConferencia");
				if (dataConferencia != null && !dataConferencia.trim().isEmpty()) {
					// The two columns are joined with a space to fit sdf2. A null or malformed
					// horaConferencia makes parse throw ParseException, which becomes a
					// DAOException. Rows without a conference date leave dataConferencia unset.
					mapaResumo.setDataConferencia(sdf2.parse(dataConferencia + " " + rs.getString("horaConferencia")));
				}
				mapaResumo.setDesconto(GeneralUtils.badStringToDouble(rs.getString("desconto")));
				mapaResumo.setFilial(rs.getInt("filial"));
				mapaResumo.setGrandeTotalFinal(GeneralUtils.badStringToDouble(rs.getString("grandeTotalFinal")));
				mapaResumo.setGrandeTotalInicial(GeneralUtils.badStringToDouble(rs.getString("grandeTotalInicial")));
				mapaResumo.setnEquipamento(rs.getString("nEquipamento"));
				mapaResumo.setnLoja(rs.getInt("nLoja"));
				mapaResumo.setnMapa(rs.getInt("nMapa"));
				mapaResumo.setnReg(rs.getInt("nReg"));
				mapaResumo.setnSerie(rs.getString("nSerie"));
				mapaResumo.setStatusConferencia(rs.getInt("statusConferencia"));
				mapaResumo.setStatusEnviado(rs.getInt("statusEnviado"));
				mapaResumo.setVendaBruta(GeneralUtils.badStringToDouble(rs.getString("vendaBruta")));
				mapaResumo.setVendaLiquida(GeneralUtils.badStringToDouble(rs.getString("vendaLiquida")));
				lista.add(mapaResumo);
			}
			return lista;
		} catch (SQLException | ParseException exception) {
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
		} finally {
			try {
				// If prepareStatement or executeQuery failed, rs is still null and close throws;
				// catching Exception stops that from replacing the DAOException and still lets
				// stmt be closed.
				rs.close();
			} catch (Exception exception) {
				System.err.println("Erro no fechamento do ResultSet em " + getClass());
			}
			try {
				stmt.close();
			} catch (Exception exception) {
				System.err.println("Erro no fechamento do PreparedStatement em " + getClass());
			}
		}
	}

}
