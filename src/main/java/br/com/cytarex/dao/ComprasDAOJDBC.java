/*
 * Loads purchase headers and their product lines from the compras and compraprodutos tables over a
 * JDBC connection passed in by the caller. Each query joins a purchase to its product rows, so
 * every result row carries both a header and one product line. preencheCompras and
 * preencheCompraProdutos turn such a row into model objects. The single-purchase lookups keep one
 * header and collect every line under it, while the list queries group rows into distinct
 * purchases. Each method opens and closes its own statement and result set, wraps SQL and
 * date-parsing failures in DAOException, and never closes the connection.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.CompraProdutos;
import br.com.cytarex.modelo.Compras;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.GeneralUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ComprasDAOJDBC implements ComprasDAO {

    /**
     * Connection shared by every query in this class; it is only used to prepare statements, never
     * closed or committed here, so its lifetime and transaction handling stay with whoever built
     * this object.
     */
    private Connection conDB;

    public ComprasDAOJDBC(Connection conDB) {
        this.conDB = conDB;
    }
    
    /**
     * Builds a purchase header from the current row, reading columns through the c alias, so it
     * only works on result sets from queries that select c.* under that alias. Date columns go
     * through the given yyyy-MM-dd format, and parse reads from the start of the text and ignores
     * anything after the date part, so a value with a trailing time still parses. A value that
     * doesn't start with a date raises ParseException, which callers turn into DAOException.
     */
    private Compras preencheCompras(ResultSet rs, SimpleDateFormat sdf) throws SQLException, ParseException{
        Compras compra = new Compras();
        
        compra.setnReg(rs.getInt("c.nReg"));
        compra.setnCompra(rs.getInt("c.nCompra"));
        compra.setnNota(rs.getInt("c.nNota"));
        compra.setnLoja(rs.getInt("c.nLoja"));
        compra.setCfop(rs.getString("c.cfop"));
        compra.setCnpj(rs.getString("c.cnpj"));
        compra.setCodFornec(rs.getInt("c.codFornec"));
        compra.setDataConferencia(sdf.parse(rs.getString("c.dataConferencia")));
        compra.setDataEmissao(sdf.parse(rs.getString("c.dataEmissao")));
        compra.setDataLan(sdf.parse(rs.getString("c.dataLan")));
        compra.setDataRecto(sdf.parse(rs.getString("c.dataRecto")));
        compra.setDataStatus(sdf.parse(rs.getString("c.dataStatus")));
        compra.setDataVencimento(sdf.parse(rs.getString("c.dataVencimento")));
        compra.setHoraConferencia(rs.getString("c.horaConferencia"));
        compra.setIe(rs.getString("c.ie"));
        compra.setModelo(rs.getString("c.modelo"));
        compra.setMovimentacao(rs.getString("c.movimentacao"));
        compra.setNomeFornec(rs.getString("c.nomeFornec"));
        // Starts with an empty, mutable product list so the list queries can append lines straight
        // onto a freshly built header.
        compra.setProdutos(new ArrayList<>());
        compra.setSerie(rs.getString("c.serie"));
        compra.setStatus(rs.getString("c.status"));
        compra.setStatusProtocolo(rs.getInt("c.statusProtocolo"));
        compra.setTipo(rs.getString("c.tipo"));
        // Monetary totals are read as text, trimmed and parsed with Double.valueOf, so padding
        // spaces around the number are accepted but any other non-numeric text raises
        // NumberFormatException, which none of the callers catch.
        compra.setTotalBaseIcms(Double.valueOf(rs.getString("c.totalBaseIcms").trim()));
        compra.setTotalValorIcms(Double.valueOf(rs.getString("c.totalValorIcms").trim()));
        compra.setTotalComparacao(Double.valueOf(rs.getString("c.totalComparacao").trim()));
        compra.setTotalDesconto(Double.valueOf(rs.getString("c.totalDesconto").trim()));
        compra.setTotalDespAcess(Double.valueOf(rs.getString("c.totalDespAcess").trim()));
        compra.setTotalFrete(Double.valueOf(rs.getString("c.totalFrete").trim()));
        compra.setTotalIcmsSSub(Double.valueOf(rs.getString("c.totalICMSSub").trim()));
        compra.setTotalIpi(Double.valueOf(rs.getString("c.totalIpi").trim()));
        compra.setTotalIsento(Double.valueOf(rs.getString("c.totalIsento").trim()));
        compra.setTotalNota(Double.valueOf(rs.getString("c.totalNota").trim()));
        compra.setTotalOutros(Double.valueOf(rs.getString("c.totalOutros").trim()));
        compra.setTotalProdutos(Double.valueOf(rs.getString("c.totalProdutos").trim()));
        compra.setTotalSeguro(Double.valueOf(rs.getString("c.totalSeguro").trim()));
        compra.setUf(rs.getString("c.uf"));
        compra.setSimplesNacional(rs.getInt("c.simples"));
        
        return compra;
    }
    
    /**
     * Builds one product line from the cp-aliased columns of the same row that preencheCompras
     * reads. Most numeric columns are read as text and converted by
     * GeneralUtils.badStringToDouble. The entry date uses the caller's yyyy-MM-dd format.
     */
    private CompraProdutos preencheCompraProdutos(ResultSet rs, SimpleDateFormat sdf) throws SQLException, ParseException{
        CompraProdutos compraProduto = new CompraProdutos();        
        
        compraProduto.setnReg(rs.getInt("cp.nReg"));
        compraProduto.setnCompra(rs.getInt("cp.nCompra"));
        compraProduto.setnNota(rs.getInt("cp.nNota"));
        compraProduto.setnLoja(rs.getInt("cp.nLoja"));
        compraProduto.setCfop(rs.getString("cp.cfop"));
        compraProduto.setCnpj(rs.getString("cp.cnpj"));
        // ICMS rate, base and value are the only fields given an explicit default: a null or blank
        // column becomes 0 instead of being handed to badStringToDouble.
        String alqIcms = rs.getString("cp.alqIcms");
        compraProduto.setAlqIcms(alqIcms == null || alqIcms.trim().isEmpty() ? 0 : GeneralUtils.badStringToDouble(alqIcms));
        String baseIcms = rs.getString("cp.baseIcms");
        compraProduto.setBaseIcms(baseIcms == null || baseIcms.trim().isEmpty() ? 0 : GeneralUtils.badStringToDouble(baseIcms));
        compraProduto.setCst(rs.getString("cp.cst"));
        compraProduto.setCusto(GeneralUtils.badStringToDouble(rs.getString("cp.custo")));
        compraProduto.setnSeqSef(rs.getInt("cp.nSeqSef"));
        compraProduto.setDataEntrada(sdf.parse(rs.getString("cp.dataEntrada")));
        compraProduto.setPreco(GeneralUtils.badStringToDouble(rs.getString("cp.preco")));
        compraProduto.setQtd(GeneralUtils.badStringToDouble(rs.getString("cp.qtd")));
        compraProduto.setQtdEmb(GeneralUtils.badStringToDouble(rs.getString("cp.qtdEmb")));
        compraProduto.setQtdEntradaEstoque(GeneralUtils.badStringToDouble(rs.getString("cp.qtdEntradaEstoque")));
        compraProduto.setItem(rs.getInt("cp.item"));
        compraProduto.setTotal(GeneralUtils.badStringToDouble(rs.getString("cp.total")));
        compraProduto.setUnid(rs.getString("cp.unid"));
        String valorIcms = rs.getString("cp.valorIcms");
        compraProduto.setValorIcms(valorIcms == null || valorIcms.trim().isEmpty() ? 0 : GeneralUtils.badStringToDouble(valorIcms));
        compraProduto.setValorDesconto(GeneralUtils.badStringToDouble(rs.getString("cp.valorDesconto")));
        compraProduto.setValorFrete(GeneralUtils.badStringToDouble(rs.getString("cp.valorFrete")));
        compraProduto.setValorIcmsSt(GeneralUtils.badStringToDouble(rs.getString("cp.valorIcmsSt")));
        compraProduto.setValorIpi(GeneralUtils.badStringToDouble(rs.getString("cp.valorIpi")));
        compraProduto.setValorIsento(GeneralUtils.badStringToDouble(rs.getString("cp.valorIsento")));
        compraProduto.setValorOutros(GeneralUtils.badStringToDouble(rs.getString("cp.valorOutros")));
        compraProduto.setValorSeguro(GeneralUtils.badStringToDouble(rs.getString("cp.valorSeguro")));
        compraProduto.setValorDespesa(GeneralUtils.badStringToDouble(rs.getString("cp.valorDespesa")));
        compraProduto.setIe(rs.getString("cp.ie"));
        compraProduto.setModelo(rs.getString("cp.modelo"));
        compraProduto.setMovimentacao(rs.getString("cp.movimentacao"));
        compraProduto.setSerie(rs.getString("cp.serie"));
        compraProduto.setStatus(rs.getString("cp.status"));
        compraProduto.setStatusProtocolo(rs.getInt("cp.statusProtocolo"));
        compraProduto.setTipo(rs.getString("cp.tipo"));
        compraProduto.setUf(rs.getString("cp.uf"));
        compraProduto.setCodigoBarra(rs.getString("cp.codigoBarra"));
        compraProduto.setDescricao(rs.getString("cp.descricao"));
        
        return compraProduto;
    }

    /**
     * Returns the purchase with the given nReg together with all of its product lines, or null
     * when the query yields no rows. Because the join is INNER, a purchase that has no rows in
     * compraprodutos also comes back as null.
     */
    @Override
    public Compras buscaPorNReg(Integer nReg) throws DAOException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Compras compra = null;
        
        try{
            // The join matches on ncompra, nloja and nnota together, so a product line belongs to
            // a purchase only when all three keys agree.
            String sql = "SELECT c.*, cp.* FROM compras c INNER JOIN compraprodutos cp ON c.ncompra = cp.ncompra AND c.nloja = cp.nloja AND c.nnota = cp.nnota WHERE c.nReg = ?;";
            stmt = conDB.prepareStatement(sql);
            stmt.setInt(1, nReg);
            rs = stmt.executeQuery();
            
            // A new SimpleDateFormat is made on each call because the class isn't thread-safe;
            // keeping it local means concurrent calls never share one.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            
            ArrayList<CompraProdutos> produtos = new ArrayList<>();
            
            // Every row repeats the same header columns, so each pass rebuilds the header and
            // keeps only the last one. The product lines from all rows accumulate in one list. For
            // example, three rows yield one Compras holding three CompraProdutos.
            while(rs.next()){
                compra = this.preencheCompras(rs, sdf);
                produtos.add(this.preencheCompraProdutos(rs, sdf));
            }
            
            // Only attaches the list when at least one row was read; with no rows, compra stays
            // null and is returned as such.
            if(compra != null){
                compra.setProdutos(produtos);
            }
        }catch(SQLException | ParseException exception){
            // SQL and date-parse failures both end up as a DAOException with a generic message,
            // log type ERRO and the full stack trace as text.
            throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
        }finally{
            try {
                rs.close();
            } catch (Exception e) {
                System.err.println("Erro no fechamento do ResultSet em " + getClass() );
            }
            try {
                stmt.close();
            } catch (Exception e) {
                System.err.println("Erro no fechamento do PreparedStatement em " + getClass() );
            }
        }
        return compra;
    }

    /**
     * Same lookup and assembly as buscaPorNReg, but keyed by purchase number, invoice number and
     * store. It returns null when no joined rows match.
     */
    @Override
    public Compras buscaPorNCompraNNotaENLoja(Integer nCompra, Integer nNota, Integer nLoja) throws DAOException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Compras compra = null;
        
        try{
            String sql = "SELECT c.*, cp.* FROM compras c INNER JOIN compraprodutos cp ON c.ncompra = cp.ncompra AND c.nloja = cp.nloja AND c.nnota = cp.nnota WHERE c.nCompra = ? AND c.nNota = ? AND c.nLoja = ?;";
            stmt = conDB.prepareStatement(sql);
            stmt.setInt(1, nCompra);
            stmt.setInt(2, nNota);
            stmt.setInt(3, nLoja);
            rs = stmt.executeQuery();
            
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            
            ArrayList<CompraProdutos> produtos = new ArrayList<>();
            
            while(rs.next()){
                compra = this.preencheCompras(rs, sdf);
                produtos.add(this.preencheCompraProdutos(rs, sdf));
            }
            
            if(compra != null){
                compra.setProdutos(produtos);
            }
        }catch(SQLException | ParseException exception){
            throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
        }finally{
            try {
                rs.close();
            } catch (Exception e) {
                System.err.println("Erro no fechamento do ResultSet em " + getClass() );
            }
            try {
                stmt.close();
            } catch (Exception e) {
                System.err.println("Erro no fechamento do PreparedStatement em " + getClass() );
            }
        }
        return compra;
    }

    /**
     * Lists the purchases of one supplier in one store whose dataRecto falls in the given range,
     * each with its product lines. It returns an empty list when nothing matches, and it never
     * returns null once the query has run.
     */
    @Override
    public ArrayList<Compras> listaPorLojaEFornecComDataRectoEntre(Date dataInicial, Date dataFinal, Integer nLoja, Integer codFornecedor) throws DAOException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<Compras> compras = null;
        
        try{
            // BETWEEN includes both ends, so purchases dated exactly dataInicial or dataFinal are
            // included. The store is bound separately for c and cp, which is why nLoja is set
            // twice.
            String sql = "SELECT c.*, cp.* FROM compras c INNER JOIN compraprodutos cp ON c.ncompra = cp.ncompra AND c.nloja = cp.nloja AND c.nnota = cp.nnota WHERE c.codFornec = ? AND c.nloja = ? AND cp.nloja = ? AND c.dataRecto between ? AND ?;";
            stmt = conDB.prepareStatement(sql);
            stmt.setInt(1, codFornecedor);
            stmt.setInt(2, nLoja);
            stmt.setInt(3, nLoja);
            
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            
            // Dates are bound as yyyy-MM-dd text rather than as SQL dates, so any time of day in
            // the Date arguments is dropped. A final date at any hour covers that whole day only
            // if the column holds bare dates.
            stmt.setString(4, sdf.format(dataInicial));
            stmt.setString(5, sdf.format(dataFinal));
             
            rs = stmt.executeQuery();
            
            compras = new ArrayList();
            
            int index;
            
            while(rs.next()){
                Compras compra = this.preencheCompras(rs, sdf);
                CompraProdutos compraProduto = this.preencheCompraProdutos(rs, sdf);
                index = compras.indexOf(compra);
                if(index > -1){
                    compras.get(index).getProdutos().add(compraProduto);
                }else{
                    // A header seen for the first time keeps its own line in the empty list made
                    // by preencheCompras. Later duplicates are discarded after their line is moved
                    // onto the first instance.
                    compra.getProdutos().add(compraProduto);
                    compras.add(compra);
                }
            }
        }catch(SQLException | ParseException exception){
            throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
        }finally{
            try {
                rs.close();
            } catch (Exception e) {
                System.err.println("Erro no fechamento do ResultSet em " + getClass() );
            }
            try {
                stmt.close();
            } catch (Exception e) {
                System.err.println("Erro no fechamento do PreparedStatement em " + getClass() );
            }
        }
        return compras;
    }

    /**
     * Same range query and grouping as the supplier variant, without the supplier filter: every
     * purchase of the store whose dataRecto lies in the inclusive range, each with its lines.
     */
    @Override
    public ArrayList<Compras> listaPorLojaComDataRectoEntre(Date dataInicial, Date dataFinal, Integer nLoja) throws DAOException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<Compras> compras = null;
        
        try{
            String sql = "SELECT c.*, cp.* FROM compras c INNER JOIN compraprodutos cp ON c.ncompra = cp.ncompra AND c.nloja = cp.nloja AND c.nnota = cp.nnota WHERE c.nloja = ? AND cp.nloja = ? AND c.dataRecto between ? AND ?;";
            stmt = conDB.prepareStatement(sql);
            stmt.setInt(1, nLoja);
            stmt.setInt(2, nLoja);
            
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            
            stmt.setString(3, sdf.format(dataInicial));
            stmt.setString(4, sdf.format(dataFinal));
             
            rs = stmt.executeQuery();
            
            compras = new ArrayList();
            
            int index;
            
            while(rs.next()){
                Compras compra = this.preencheCompras(rs, sdf);
                CompraProdutos compraProduto = this.preencheCompraProdutos(rs, sdf);
                index = compras.indexOf(compra);
                if(index > -1){
                    compras.get(index).getProdutos().add(compraProduto);
                }else{
                    compra.getProdutos().add(compraProduto);
                    compras.add(compra);
                }
            }
        }catch(SQLException | ParseException exception){
            throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
        }finally{
            try {
                rs.close();
            } catch (Exception e) {
                System.err.println("Erro no fechamento do ResultSet em " + getClass() );
            }
            try {
                stmt.close();
            } catch (Exception e) {
                System.err.println("Erro no fechamento do PreparedStatement em " + getClass() );
            }
        }
        return compras;
    }

    /**
     * Like listaPorLojaComDataRectoEntre, with an extra filter on the movimentacao column.
     */
    @Override
    public ArrayList<Compras> listaPorLojaEMovimentacaoComDataRectoEntre(Date dataInicial, Date dataFinal, Integer nLoja, String movimentacao) throws DAOException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<Compras> compras = null;
        
        try{
            // movimentacao is matched with LIKE, so the caller may pass % or _ wildcards. Without
            // them the filter behaves as plain equality, apart from any collation rules the
            // database applies to LIKE.
            String sql = "SELECT c.*, cp.* FROM compras c INNER JOIN compraprodutos cp ON c.ncompra = cp.ncompra AND c.nloja = cp.nloja AND c.nnota = cp.nnota WHERE c.nloja = ? AND cp.nloja = ? AND c.dataRecto between ? AND ? and c.movimentacao like ?;";
            stmt = conDB.prepareStatement(sql);
            stmt.setInt(1, nLoja);
            stmt.setInt(2, nLoja);
            
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            
            stmt.setString(3, sdf.format(dataInicial));
            stmt.setString(4, sdf.format(dataFinal));
            stmt.setString(5, movimentacao);
             
            rs = stmt.executeQuery();
            
            compras = new ArrayList();
            
            int index;
            
            while(rs.next()){
                Compras compra = this.preencheCompras(rs, sdf);
                CompraProdutos compraProduto = this.preencheCompraProdutos(rs, sdf);
                index = compras.indexOf(compra);
                if(index > -1){
                    compras.get(index).getProdutos().add(compraProduto);
                }else{
                    compra.getProdutos().add(compraProduto);
                    compras.add(compra);
                }
            }
        }catch(SQLException | ParseException exception){
            throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
        }finally{
            try {
                rs.close();
            } catch (Exception e) {
                System.err.println("Erro no fechamento do ResultSet em " + getClass() );
            }
            try {
                stmt.close();
            } catch (Exception e) {
                System.err.println("Erro no fechamento do PreparedStatement em " + getClass() );
            }
        }
        return compras;
    }

    /**
     * Restricts the range query to one movimentacao value and one product barcode. The barcode
     * filter applies per row, so each returned purchase holds only its lines for that barcode, not
     * its full product list.
     */
    @Override
    public ArrayList<Compras> listaPorLojaMovimentacaoEItemComDataRectoEntre(Date dataInicial, Date dataFinal, Integer nLoja, String movimentacao, String codigoBarra) throws DAOException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<Compras> compras = null;
        
        try{
            // Unlike the previous method, movimentacao is compared with = here, so wildcard
            // characters in the argument are taken literally.
            String sql = "SELECT c.*, cp.* FROM compras c INNER JOIN compraprodutos cp ON c.ncompra = cp.ncompra AND c.nloja = cp.nloja AND c.nnota = cp.nnota WHERE c.nloja = ? AND cp.nloja = ? AND c.dataRecto between ? AND ? and c.movimentacao = ? AND cp.codigoBarra = ?;";
            stmt = conDB.prepareStatement(sql);
            stmt.setInt(1, nLoja);
            stmt.setInt(2, nLoja);
            
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            
            stmt.setString(3, sdf.format(dataInicial));
            stmt.setString(4, sdf.format(dataFinal));
            stmt.setString(5, movimentacao);
            stmt.setString(6, codigoBarra);
             
            rs = stmt.executeQuery();
            
            compras = new ArrayList();
            
            int index;
            
            while(rs.next()){
                Compras compra = this.preencheCompras(rs, sdf);
                CompraProdutos compraProduto = this.preencheCompraProdutos(rs, sdf);
                index = compras.indexOf(compra);
                if(index > -1){
                    compras.get(index).getProdutos().add(compraProduto);
                }else{
                    compra.getProdutos().add(compraProduto);
                    compras.add(compra);
                }
            }
        }catch(SQLException | ParseException exception){
            throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
        }finally{
            try {
                rs.close();
            } catch (Exception e) {
                System.err.println("Erro no fechamento do ResultSet em " + getClass() );
            }
            try {
                stmt.close();
            } catch (Exception e) {
                System.err.println("Erro no fechamento do PreparedStatement em " + getClass() );
            }
        }
        return compras;
    }
    
    /**
     * Returns each distinct movimentacao value found in compras, in whatever order the database
     * returns them. A null value in the column appears as a null entry in the list.
     */
    @Override
    public List<String> listaMovimentacoesDistintas() throws DAOException{
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // Left unassigned here; the compiler accepts the return below because every path that
        // reaches it has passed the assignment inside the try, since the catch always throws.
        List<String> movimentacoes;
        
        try {
            String sql = "SELECT DISTINCT(movimentacao) as movimentacao FROM compras;";
            stmt = conDB.prepareStatement(sql);
            rs = stmt.executeQuery();
            
            movimentacoes = new ArrayList<>();
            
            while(rs.next()){
                movimentacoes.add(rs.getString("movimentacao"));
            }
            
            
        } catch (SQLException sqlException) {
            throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
        }finally{
            try {
                rs.close();
            } catch (Exception e) {
                System.err.println("Erro no fechamento do ResultSet em " + getClass() );
            }
            try {
                stmt.close();
            } catch (Exception e) {
                System.err.println("Erro no fechamento do PreparedStatement em " + getClass() );
            }
        }
        return movimentacoes;
    }
    
    /**
     * Same as listaMovimentacoesDistintas, but for the tipo column. It returns an empty list when
     * compras is empty.
     */
    @Override
    public List<String> listaTiposNotaDistintas() throws DAOException{
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<String> tipos = null;
        
        try{
            String sql = "SELECT DISTINCT(tipo) as tipo FROM compras;";
            stmt = conDB.prepareStatement(sql);
            rs = stmt.executeQuery();
            
            tipos = new ArrayList();
            
            while(rs.next()){
                tipos.add(rs.getString("tipo"));
            }
            
        }catch(SQLException sqlException){
            throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
        }finally{
            try {
                rs.close();
            } catch (Exception e) {
                System.err.println("Erro no fechamento do ResultSet em " + getClass() );
            }
            try {
                stmt.close();
            } catch (Exception e) {
                System.err.println("Erro no fechamento do PreparedStatement em " + getClass() );
            }
        }
        return tipos;
    }

    /**
     * Finds the most recent cost of a barcode in one store with an entry date on or before the
     * given date. It returns it as a pair of cost and entry date, or null when no such entry
     * exists.
     */
    @Override
    public Map.Entry<Double, Date> buscaUltCustUnitPorLojaAntesDe(String codigoBarra, Date data, int nLoja) throws DAOException {
        PreparedStatement stmt = null;
        ResultSet rs = null;

        Map.Entry<Double, Date> entry = null;

        try {
            // ORDER BY dataEntrada DESC with LIMIT 1 picks the latest qualifying entry. Because
            // the comparison is <=, an entry on the given date itself counts as before it. If
            // several entries share the latest date, which one comes back is left to the database.
            String sql = "SELECT custo, dataEntrada FROM compraprodutos WHERE nLoja = ? AND codigoBarra = ? AND dataEntrada <= ? ORDER BY dataEntrada DESC LIMIT 1;";
            stmt = conDB.prepareStatement(sql);

            stmt.setInt(1, nLoja);
            stmt.setString(2, codigoBarra);
            
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            
            // Only the day part of data is bound, so any entry on that calendar day qualifies
            // whatever its time-of-day component.
            stmt.setString(3, sdf.format(data));

            rs = stmt.executeQuery();
            
            // The query returns at most one row, so this loop assigns entry at most once. When the
            // loop body never runs, entry stays null.
            while(rs.next()){
                // The cost text goes through the same badStringToDouble conversion used for
                // product lines, and the date is parsed back with the yyyy-MM-dd format used to
                // bind the parameter.
                entry = new AbstractMap.SimpleEntry<>(GeneralUtils.badStringToDouble(rs.getString("custo")), sdf.parse(rs.getString("dataEntrada")));
            }
        } catch (ParseException parseException) {
            throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(parseException), null);
        } catch (SQLException sqlException) {
            throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
        }finally{
            try {
                rs.close();
            } catch (Exception e) {
                System.err.println("Erro no fechamento do ResultSet em " + getClass() );
            }
            try {
                stmt.close();
            } catch (Exception e) {
                System.err.println("Erro no fechamento do PreparedStatement em " + getClass() );
            }
        }
        return entry;
    }
    
}
