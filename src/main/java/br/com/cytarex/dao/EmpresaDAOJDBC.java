/*
 * Reads companies from the empresa table and maps each row to an Empresa object, left-joining
 * perfil_empresa to get the profile description. The three queries select the same eleven columns
 * and differ only in their filter: active companies, all companies, or one id. Each method
 * prepares its own statement on the connection given to the constructor, parses the two timestamp
 * columns, and turns the profile text into a PERFIL_EMPRESA constant by name. SQLException and
 * ParseException are rethrown as DAOException, and the finally block closes the ResultSet and then
 * the statement.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.Empresa;
import br.com.cytarex.modelo.PERFIL_EMPRESA;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.ExceptionUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class EmpresaDAOJDBC implements EmpresaDAO {

    /**
     * The caller supplies this connection, and no method here commits or closes it, so its
     * lifetime belongs to whoever built the DAO.
     */
    private Connection conDB;

    public EmpresaDAOJDBC(Connection conDB) {
        this.conDB = conDB;
    }

    /**
     * Returns only rows whose ativa column is true, in whatever order the database yields them,
     * since the query has no ORDER BY. An empty result gives an empty list, never null.
     */
    @Override
    public List<Empresa> listaAtivas() throws DAOException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        SimpleDateFormat sdf;
        try {
            // The left join keeps companies without a profile row; then perfil is null and the
            // company's profile is left null.
            String sql = "select e.id_empresa as id_empresa, e.cnpj as cnpj, e.ip_servidor as ip_servidor, e.usuario_banco as usuario_banco, e.senha_banco as senha_banco, e.razao_social as razao_social, e.porta_banco as porta_banco, e.data_cadastro as data_cadastro, e.data_ultima_alteracao as data_ultima_alteracao, e.ativa as ativa, p.descricao as perfil from empresa e left join perfil_empresa p on e.id_perfil_empresa = p.id_perfil_empresa WHERE e.ativa = true;";

            stmt = this.conDB.prepareStatement(sql);

            rs = stmt.executeQuery();

            List<Empresa> empresas = new ArrayList<>();

            // A new formatter per call means concurrent calls never share one, and
            // SimpleDateFormat is not thread-safe. parse(String) accepts text that matches the
            // pattern and ignores anything after the seconds, such as a fractional part.
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            while (rs.next()) {
                Empresa empresa = new Empresa();
                empresa.setIdEmpresa(rs.getInt("id_empresa"));
                empresa.setCnpj(rs.getString("cnpj"));
                empresa.setIpServidor(rs.getString("ip_servidor"));
                empresa.setUsuarioBanco(rs.getString("usuario_banco"));
                empresa.setSenhaBanco(rs.getString("senha_banco"));
                empresa.setRazaoSocial(rs.getString("razao_social"));
                empresa.setPortaBanco(rs.getString("porta_banco"));
                // data_cadastro is parsed with no null check. Text that does not fit the pattern
                // raises ParseException, which aborts the whole listing instead of skipping the
                // row.
                empresa.setDataCadastro(sdf.parse(rs.getString("data_cadastro")));
                // A null data_ultima_alteracao leaves the date null instead of parsing it. The
                // column is read twice, once for the test and once for the parse.
                empresa.setDataUltimaAlteracao(rs.getString("data_ultima_alteracao") != null ? sdf.parse(rs.getString("data_ultima_alteracao")) : null);
                empresa.setAtiva(rs.getBoolean("ativa"));
                // Enum.valueOf needs the description to match a constant name exactly, case
                // included. Any other text throws IllegalArgumentException, which neither catch
                // block handles, so it escapes unwrapped.
                empresa.setPerfil_empresa(rs.getString("perfil") != null ? PERFIL_EMPRESA.valueOf(rs.getString("perfil")) : null);

                empresas.add(empresa);
            }

            return empresas;
        } catch (ParseException parseException) {
            // Both failure types are wrapped the same way: a fixed message, the ERRO log type and
            // the full stack trace as a string.
            throw new DAOException("Ocorreu uma falha!",
                    TIPO_LOG.ERRO,
                    ExceptionUtils.getStackTraceAsString(parseException), null);
        } catch (SQLException sqlException) {
            throw new DAOException("Ocorreu uma falha!",
                    TIPO_LOG.ERRO,
                    ExceptionUtils.getStackTraceAsString(sqlException), null);
        } finally {
            // If prepareStatement or executeQuery threw, rs, and perhaps stmt, is still null. The
            // resulting NullPointerException is caught here and only printed, so the DAOException
            // from the catch block still propagates.
            try {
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

    /**
     * Uses the same mapping as listaAtivas but has no WHERE clause, so inactive companies are
     * included and ativa tells them apart.
     */
    @Override
    public List<Empresa> lista() throws DAOException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        SimpleDateFormat sdf;
        try {
            String sql = "select e.id_empresa as id_empresa, e.cnpj as cnpj, e.ip_servidor as ip_servidor, e.usuario_banco as usuario_banco, e.senha_banco as senha_banco, e.razao_social as razao_social, e.porta_banco as porta_banco, e.data_cadastro as data_cadastro, e.data_ultima_alteracao as data_ultima_alteracao, e.ativa as ativa, p.descricao as perfil from empresa e left join perfil_empresa p on e.id_perfil_empresa = p.id_perfil_empresa;";

            stmt = this.conDB.prepareStatement(sql);

            rs = stmt.executeQuery();

            List<Empresa> empresas = new ArrayList<>();

            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            while (rs.next()) {
                Empresa empresa = new Empresa();
                empresa.setIdEmpresa(rs.getInt("id_empresa"));
                empresa.setCnpj(rs.getString("cnpj"));
                empresa.setIpServidor(rs.getString("ip_servidor"));
                empresa.setUsuarioBanco(rs.getString("usuario_banco"));
                empresa.setSenhaBanco(rs.getString("senha_banco"));
                empresa.setRazaoSocial(rs.getString("razao_social"));
                empresa.setPortaBanco(rs.getString("porta_banco"));
                empresa.setDataCadastro(sdf.parse(rs.getString("data_cadastro")));
                empresa.setDataUltimaAlteracao(rs.getString("data_ultima_alteracao") != null ? sdf.parse(rs.getString("data_ultima_alteracao")) : null);
                empresa.setAtiva(rs.getBoolean("ativa"));
                empresa.setPerfil_empresa(rs.getString("perfil") != null ? PERFIL_EMPRESA.valueOf(rs.getString("perfil")) : null);

                empresas.add(empresa);
            }

            return empresas;
        } catch (ParseException parseException) {
            throw new DAOException("Ocorreu uma falha!",
                    TIPO_LOG.ERRO,
                    ExceptionUtils.getStackTraceAsString(parseException), null);
        } catch (SQLException sqlException) {
            throw new DAOException("Ocorreu uma falha!",
                    TIPO_LOG.ERRO,
                    ExceptionUtils.getStackTraceAsString(sqlException), null);
        } finally {
            try {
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

    /**
     * Returns null when no row has this id. If several rows matched, only the first would be read.
     */
    @Override
    public Empresa buscaPorId(Integer idEmpresa) throws DAOException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        SimpleDateFormat sdf;
        try {
            String sql = "select e.id_empresa as id_empresa, e.cnpj as cnpj, e.ip_servidor as ip_servidor, e.usuario_banco as usuario_banco, e.senha_banco as senha_banco, e.razao_social as razao_social, e.porta_banco as porta_banco, e.data_cadastro as data_cadastro, e.data_ultima_alteracao as data_ultima_alteracao, e.ativa as ativa, p.descricao as perfil from empresa e left join perfil_empresa p on e.id_perfil_empresa = p.id_perfil_empresa WHERE e.id_empresa = ?;";

            stmt = this.conDB.prepareStatement(sql);

            // idEmpresa is unboxed here, so a null id throws NullPointerException before any query
            // runs, outside the DAOException wrapping.
            stmt.setInt(1, idEmpresa);

            rs = stmt.executeQuery();

            Empresa empresa = null;

            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            if (rs.next()) {
                empresa = new Empresa();
                empresa.setIdEmpresa(rs.getInt("id_empresa"));
                empresa.setCnpj(rs.getString("cnpj"));
                empresa.setIpServidor(rs.getString("ip_servidor"));
                empresa.setUsuarioBanco(rs.getString("usuario_banco"));
                empresa.setSenhaBanco(rs.getString("senha_banco"));
                empresa.setRazaoSocial(rs.getString("razao_social"));
                empresa.setPortaBanco(rs.getString("porta_banco"));
                empresa.setDataCadastro(sdf.parse(rs.getString("data_cadastro")));
                empresa.setDataUltimaAlteracao(rs.getString("data_ultima_alteracao") != null ? sdf.parse(rs.getString("data_ultima_alteracao")) : null);
                empresa.setAtiva(rs.getBoolean("ativa"));
                // Unlike the two list methods, there is no null test before valueOf. A company
                // whose left join found no profile makes valueOf throw NullPointerException, which
                // propagates unwrapped.
                empresa.setPerfil_empresa(PERFIL_EMPRESA.valueOf(rs.getString("perfil")));
            }

            return empresa;
        } catch (ParseException parseException) {
            throw new DAOException("Ocorreu uma falha!",
                    TIPO_LOG.ERRO,
                    ExceptionUtils.getStackTraceAsString(parseException), null);
        } catch (SQLException sqlException) {
            throw new DAOException("Ocorreu uma falha!",
                    TIPO_LOG.ERRO,
                    ExceptionUtils.getStackTraceAsString(sqlException), null);
        } finally {
            try {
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
