/*
 * Loads exit movements from two sources. The first is coupon items read through ZCupomItemDAO
 * across the schemas GeneralUtils lists for the store and period. The second is purchase-product
 * rows whose CFOP starts with 5 or 6. Cancelled coupon items are dropped, and both sources are
 * mapped to Saida by the two criaSaida overloads. listaPorLojaEPeriodo picks the per-barcode or
 * all-items path, and the matching listaSaidasEmCompraProdutos query runs on the connection given
 * at construction.
 */
package br.com.cytarex.relatorios.entradasesaidas;

import br.com.cytarex.dao.ZCupomItemDAO;
import br.com.cytarex.dao.ZCupomItemDAOJDBC;
import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.modelo.ZCupomItem;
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

public class SaidaDAOJDBC implements SaidaDAO {

    private Connection conDB;

    public SaidaDAOJDBC(Connection conDB) {
        this.conDB = conDB;
    }

    @Override
    public List<Saida> listaPorLojaEPeriodo(int nLoja, Date dataInicial, Date dataFinal,
                                            String... codigosBarra) throws DAOException {
        // The schema names are computed once and reused for every coupon query below.
        String[] schemas = GeneralUtils.listaBasesParaConsultasLnMesPorPeriodo(dataInicial, dataFinal, nLoja).stream().toArray(String[]::new);

        ZCupomItemDAO zCupomItemDAO = new ZCupomItemDAOJDBC(conDB);
        List<Saida> saidas = new ArrayList<>();
        // With barcodes, each code runs one coupon query and one purchase query, and the results
        // are appended in code order; two codes mean four queries. An empty varargs call falls
        // through to the all-items path.
        if (codigosBarra.length >= 1) {
            for (String codigoBarra : codigosBarra) {
                List<ZCupomItem> cupons = zCupomItemDAO.lista(codigoBarra, dataInicial, dataFinal, schemas);
                // Coupon items whose cancel indicator is S, in either case, are removed before
                // mapping.
                cupons.removeIf(c -> c.getIndCancel().equalsIgnoreCase("S"));
                cupons.forEach(c -> saidas.add(criaSaida(c)));
                saidas.addAll(listaSaidasEmCompraProdutos(nLoja, dataInicial, dataFinal, codigoBarra));
            }
            return saidas;
        }
        List<ZCupomItem> cupons = zCupomItemDAO.lista(dataInicial, dataFinal, schemas);
        cupons.removeIf(c -> c.getIndCancel().equalsIgnoreCase("S"));
        cupons.forEach(c -> saidas.add(criaSaida(c)));
        saidas.addAll(listaSaidasEmCompraProdutos(nLoja, dataInicial, dataFinal));
        return saidas;
    }

    /**
     * Exits recorded as purchase rows for the store within the inclusive date range, for all
     * items. The CFOP filter keeps only codes starting with 5 or 6, the outgoing-operation groups
     * of the Brazilian fiscal operation code table.
     */
    private List<Saida> listaSaidasEmCompraProdutos(int nLoja, Date dataInicial, Date dataFinal) throws DAOException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sql = "SELECT cp.codigobarra, c.movimentacao, cp.qtdEntradaEstoque, cp.custo, " +
                    "cp.dataEntrada, cp.descricao FROM compras c INNER JOIN compraprodutos " +
                    "cp ON c.ncompra = cp.ncompra AND c.nloja = cp.nloja AND c.nnota = cp.nnota " +
                    "WHERE cp.dataentrada between ? AND ? AND c.nLoja = ? AND (cp.cfop LIKE '5%' " +
                    "OR cp.cfop LIKE '6%');";
            stmt = conDB.prepareStatement(sql);

            // Dates are bound as yyyy-MM-dd strings, dropping the time part, so BETWEEN covers
            // whole days from the first to the last date. The same formatter parses dataEntrada in
            // criaSaida.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            stmt.setString(1, sdf.format(dataInicial));
            stmt.setString(2, sdf.format(dataFinal));
            stmt.setInt(3, nLoja);

            rs = stmt.executeQuery();

            List<Saida> saidas = new ArrayList<>();
            while (rs.next())
                saidas.add(criaSaida(rs, sdf));

            return saidas;
        } catch (SQLException | ParseException e) {
            e.printStackTrace();
            throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(e), null);
        } finally {
            // Closing happens in separate tries. If prepare or execute failed, rs or stmt is still
            // null, and that exception is only printed.
            try {
                rs.close();
            } catch (Exception e) {
                System.err.println("Erro no fechamento do ResultSet em " + this.getClass());
            }
            try {
                stmt.close();
            } catch (Exception e) {
                System.err.println("Erro no fechamento do PreparedStatement em " + this.getClass());
            }
        }
    }

    /**
     * Same query as the overload above with an extra barcode condition, bound as the fourth
     * parameter.
     */
    private List<Saida> listaSaidasEmCompraProdutos(int nLoja, Date dataInicial, Date dataFinal, String codigoBarra) throws DAOException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sql = "SELECT cp.codigobarra, c.movimentacao, cp.qtdEntradaEstoque, cp.custo, " +
                    "cp.dataEntrada, cp.descricao FROM compras c INNER JOIN compraprodutos " +
                    "cp ON c.ncompra = cp.ncompra AND c.nloja = cp.nloja AND c.nnota = cp.nnota " +
                    "WHERE cp.dataentrada between ? AND ? AND c.nLoja = ? AND cp.codigobarra = ? " +
                    "AND (cp.cfop LIKE '5%' OR cp.cfop LIKE '6%');";
            stmt = conDB.prepareStatement(sql);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            stmt.setString(1, sdf.format(dataInicial));
            stmt.setString(2, sdf.format(dataFinal));
            stmt.setInt(3, nLoja);
            stmt.setString(4, codigoBarra);

            rs = stmt.executeQuery();

            List<Saida> saidas = new ArrayList<>();
            while (rs.next())
                saidas.add(criaSaida(rs, sdf));

            return saidas;
        } catch (SQLException | ParseException e) {
            e.printStackTrace();
            throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(e), null);
        } finally {
            try {
                rs.close();
            } catch (Exception e) {
                System.err.println("Erro no fechamento do ResultSet em " + this.getClass());
            }
            try {
                stmt.close();
            } catch (Exception e) {
                System.err.println("Erro no fechamento do PreparedStatement em " + this.getClass());
            }
        }
    }

    /**
     * Maps a purchase row: the compras movimentacao becomes the description, qtdEntradaEstoque the
     * quantity and custo the unit value. The last two are converted from text by GeneralUtils.
     */
    private Saida criaSaida(ResultSet rs, SimpleDateFormat sdf) throws SQLException, ParseException {
        Saida saida = new Saida();
        saida.setCodigoBarra(rs.getString("cp.codigoBarra"));
        saida.setDescricao(rs.getString("c.movimentacao"));
        saida.setQtd(GeneralUtils.badStringToDouble(rs.getString("cp.qtdEntradaEstoque")));
        saida.setValorUnitarioSaida(GeneralUtils.badStringToDouble(rs.getString("cp.custo")));
        saida.setData(sdf.parse(rs.getString("cp.dataEntrada")));
        saida.setDescricaoItem(rs.getString("cp.descricao"));

        return saida;
    }

    /**
     * Maps a coupon item and describes it by its NECF number, so necf 12 gives "NECF 12"; the item
     * description is trimmed.
     */
    private Saida criaSaida(ZCupomItem itemCupom) {
        Saida saida = new Saida();
        saida.setCodigoBarra(itemCupom.getCodigoBarra());
        saida.setData(itemCupom.getData());
        saida.setDescricao("NECF " + itemCupom.getNecf());
        saida.setQtd(itemCupom.getQtd());
        saida.setDescricaoItem(itemCupom.getDescricao().trim());
        saida.setValorUnitarioSaida(itemCupom.getValorUnitario());

        return saida;
    }

}
