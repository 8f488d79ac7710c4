/*
 * Lists the sales summary rows of one store from the client company's central database for a date
 * range and a conference status, opening and closing a new connection on each call.
 */
package br.com.cytarex.dao;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.modelo.MapaResumoAntigo;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.SessionObject;

import com.mysql.jdbc.Connection;
import com.mysql.jdbc.PreparedStatement;
import com.mysql.jdbc.ResultSet;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MapaResumoAntigoDao {
	
	public List<MapaResumoAntigo> listarVendas(SessionObject sessionObject, Date dataInicio,  Date dataFim, int nLoja, int statusConferencia) {

		Connection conMysql = null;

		try {
			
			conMysql = (Connection) ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));// Conectar ao banco de dados do cliente.
		
			List<MapaResumoAntigo> lista = new ArrayList<>();
		
			String sqlMysql = "select * from maparesumo where data between ? and ? and nLoja = ? and statusconferencia = ?;";
		
			PreparedStatement stmtMysql = (PreparedStatement) conMysql.prepareStatement(sqlMysql);
		
			// The bounds are bound as SQL dates, so the time of day plays no part in the
			// comparison, and BETWEEN includes both end days.
			stmtMysql.setDate(1, new java.sql.Date(dataInicio.getTime()));	
		
			stmtMysql.setDate(2, new java.sql.Date(dataFim.getTime()));
		
			stmtMysql.setInt(3, nLoja);
		
			stmtMysql.setInt(4, statusConferencia);

			ResultSet rsMysql = (ResultSet) stmtMysql.executeQuery();

			System.out.println(stmtMysql.toString());

			while (rsMysql.next()) {
		
				MapaResumoAntigo mapaResumo = new MapaResumoAntigo();
		
				mapaResumo.setnReg(rsMysql.getInt("nReg"));
		
				// vendaLiquida is text with dots for thousands and a comma for decimals; dropping
				// the dots and then turning the comma into a dot turns "1.234,56" into "1234.56"
				// and then 1234.56. A null column throws here and ends up as the RuntimeException
				// below.
				mapaResumo.setVendaLiquida(Double.valueOf(rsMysql.getString("vendaLiquida").replace(".", "").replace(",", ".")));
		
				mapaResumo.setnLoja(rsMysql.getInt("nLoja"));
		
				mapaResumo.setStatusConferencia(rsMysql.getInt("statusConferencia"));
		
				lista.add(mapaResumo);

			}

			rsMysql.close();
			stmtMysql.close();
			
			return lista;

		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException();
		
		} finally {
			try {
				conMysql.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento da conexão com banco de dados!");
			}
		}
	}


}
