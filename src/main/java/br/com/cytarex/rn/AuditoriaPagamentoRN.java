/*
 * Records an audit of a change to a sale's payment method. auditaVenda opens a system connection
 * for logs and a client connection built from the company's "central" configuration. It validates
 * the request, which also stamps the session user's name, and switches the client connection to
 * the "vendas" catalog inside a manual transaction. It then confirms the sale exists, inserts or
 * updates the audit row for that sale and store, and reads it back. A user log naming the old and
 * new payment form and type is written through the log connection before the client transaction is
 * committed; errors are mapped by ExceptionUtils and both connections are closed in finally.
 */
package br.com.cytarex.rn;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.dao.AuditoriaPagamentoDAO;
import br.com.cytarex.dao.AuditoriaPagamentoDAOJDBC;
import br.com.cytarex.dao.LogUsuarioDAO;
import br.com.cytarex.dao.LogUsuarioDAOJDBC;
import br.com.cytarex.dao.RelatoriofecLDAO;
import br.com.cytarex.dao.RelatoriofecLDAOJDBC;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.AuditoriaPagamento;
import br.com.cytarex.modelo.LogUsuario;
import br.com.cytarex.modelo.RelatoriofecL;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.GeneralUtils;
import br.com.cytarex.utils.LOG;
import br.com.cytarex.utils.SessionObject;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.ParseException;
import java.time.LocalDateTime;

public class AuditoriaPagamentoRN
{
    private SessionObject sessionObject;

    public AuditoriaPagamentoRN(final SessionObject sessionObject)
    {
        this.sessionObject = sessionObject;
    }

    /**
     * Returns the audit as re-read from the database after the insert or update, not the object
     * passed in.
     */
    public AuditoriaPagamento auditaVenda(AuditoriaPagamento auditoriaPagamento) throws RNException
    {
        Connection conDBUser = null;
        Connection conServerDBLogs = null;

        try
        {
            // Conexao servidor DBLogs
            conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
            // Conexao com banco de dados do usuário
            conDBUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(this.sessionObject.getEmpresa(), "central"));

            // Validacao inicial de dados
            this.validaAdicao(auditoriaPagamento);

            // One timestamp serves both the audit's dataRegistro and the log entry date, so the
            // two records carry the same instant.
            LocalDateTime now = LocalDateTime.now();

            auditoriaPagamento.setDataRegistro(now);

            // DB vendas do usuário
            conDBUser.setCatalog("vendas");
            // Inicia transação com banco de dados do usuário
            conDBUser.setAutoCommit(false);

            // The sale is looked up by nRegVenda and nLoja in the vendas catalog. Its current
            // cartao and tipo1 are quoted as the old values in the log.
            RelatoriofecLDAO relatoriofecLDAO = new RelatoriofecLDAOJDBC(conDBUser);
            RelatoriofecL venda = relatoriofecLDAO.buscaPorNReg(auditoriaPagamento.getnRegVenda(), auditoriaPagamento.getnLoja());

            if(venda == null)
            {
                throw new RNException("Não foi possível alterar esta venda!", TIPO_LOG.ATIVIDADE, "A venda é nula para alteração da venda! (" + this.getClass() + ")", LOG.USUARIO);
            }

            AuditoriaPagamentoDAO auditoriaPagamentoDAO = new AuditoriaPagamentoDAOJDBC(conDBUser);

            // Registra auditoria
            AuditoriaPagamento auditoriaPagamentoAntiga = auditoriaPagamentoDAO.buscaPorVendaELoja(auditoriaPagamento.getnRegVenda(), auditoriaPagamento.getnLoja());
            // Each sale and store pair is treated as having at most one audit. With none, adiciona
            // returns the new code and that row is read back. Otherwise edita writes the incoming
            // object and the row is re-read using the existing audit's code.
            if(auditoriaPagamentoAntiga == null)
            {
                auditoriaPagamento = auditoriaPagamentoDAO.buscaPorCod(auditoriaPagamentoDAO.adiciona(auditoriaPagamento));
            }
            else
            {
                auditoriaPagamentoDAO.edita(auditoriaPagamento);
                auditoriaPagamento = auditoriaPagamentoDAO.buscaPorCod(auditoriaPagamentoAntiga.getCodAuditoriaPagamento());
            }


            // Registra log de usuário
            LogUsuarioDAO logUsuarioDAO = new LogUsuarioDAOJDBC(conServerDBLogs);
            // Written before the commit below; if this insert fails, control jumps to a handler
            // and the commit is not reached.
            logUsuarioDAO.inserir(new LogUsuario(TIPO_LOG.ATIVIDADE, this.sessionObject.getEmpresa().getIdEmpresa(),
                this.sessionObject.getUsuario().getIdUsuario(), "Realizou auditoria na forma de pagamento da venda " +
                auditoriaPagamento.getnRegVenda() + "!", GeneralUtils.localDateTimeToDate(now),
                "Trocou a forma: " + venda.getCartao() + " para " + auditoriaPagamento.getFormaPagamentoNova() + " e " +
                "Tipo: " + venda.getTipo1() + " para " + auditoriaPagamento.getTipoPagamentoNovo()));

            // Fim da transação com banco de dados do usuário
            conDBUser.commit();

            return auditoriaPagamento;
        }
        catch (SQLException|ParseException exception)
        {
            // SQLException comes from the direct connection calls setCatalog, setAutoCommit and
            // commit. It and ParseException both go through the generic trataException handler.
            throw ExceptionUtils.trataException(exception, conServerDBLogs, this.sessionObject);
        }
        catch (DAOException daoException)
        {
            throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, this.sessionObject);
        }
        catch (ConnectionException connectionException)
        {
            throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, this.sessionObject);
        }
        catch (RNException rnException)
        {
            throw ExceptionUtils.trataRNException(rnException, conServerDBLogs, this.sessionObject);
        }
        finally
        {
            try
            {
                // Closes the client connection after the commit or after a failure. A null
                // connection throws here and is swallowed, so the log connection is still closed.
                conDBUser.close();
            }
            catch (Exception e)
            {
                System.err.println("Erro no fechamento da conexão com banco de dados em " + this.getClass());
            }

            try
            {
                conServerDBLogs.close();
            }
            catch (Exception e)
            {
                System.err.println("Erro no fechmaneto da conexão com banco de dados em " + this.getClass());
            }
        }
    }

    /**
     * Rejects, in this order: a null audit; a forma nova that is null, blank after trim, or longer
     * than 50 characters; a null nRegVenda; and a null tipo novo. Example: "  " fails the blank
     * check, while a 51-character value fails the length check, which measures the untrimmed
     * string. On success it also sets nomeUsuario from the session user, so the stored audit
     * records who made the change.
     */
    private void validaAdicao(AuditoriaPagamento auditoriaPagamento) throws RNException
    {
        if(auditoriaPagamento == null)
        {
            throw new RNException("Não foi possível alterar esta venda!", TIPO_LOG.ATIVIDADE, "O " +
                "auditoriaPagamento é nulo para alteração da venda! (" + this.getClass() + ")", LOG.USUARIO);
        }

        if(auditoriaPagamento.getFormaPagamentoNova() == null || auditoriaPagamento.getFormaPagamentoNova().trim()
            .isEmpty() || auditoriaPagamento.getFormaPagamentoNova().length() > 50)
        {
            throw new RNException("Nome fantasia inválido!", TIPO_LOG.ATIVIDADE, "O nomeFantasia " +
                auditoriaPagamento.getFormaPagamentoNova() +
                " para alteração da venda! (" + this.getClass() + ")", LOG.USUARIO);
        }

        if(auditoriaPagamento.getnRegVenda() == null)
        {
            throw new RNException("Venda inválida!", TIPO_LOG.ATIVIDADE, "O " +
                "nRegVenda para alteração da venda está nulo! (" + this.getClass() + ")", LOG.USUARIO);
        }

        if(auditoriaPagamento.getTipoPagamentoNovo() == null)
        {
            throw new RNException("Tipo de pagamento inválido!", TIPO_LOG.ATIVIDADE, "O " +
                "tipo para alteração da venda está nulo! (" + this.getClass() + ")", LOG.USUARIO);
        }

        auditoriaPagamento.setNomeUsuario(this.sessionObject.getUsuario().getNome());
    }
}
