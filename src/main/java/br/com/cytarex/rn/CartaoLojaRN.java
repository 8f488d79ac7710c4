/*
 * Manages per-store card rates: registering a card for a store, editing one, and listing the
 * stores of a card. Each public method opens a log connection from the system configuration and a
 * client connection from the company's "central" configuration. It then runs its validation, works
 * through the DAOs on the client connection, maps any failure through ExceptionUtils and closes
 * both connections in finally. cadastra and edita run a manual transaction on the client
 * connection that is committed at the end. edita also writes a user log comparing old and new rate
 * and term.
 */
package br.com.cytarex.rn;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.dao.CartaoLojaDAO;
import br.com.cytarex.dao.CartaoLojaDAOJDBC;
import br.com.cytarex.dao.LogUsuarioDAO;
import br.com.cytarex.dao.LogUsuarioDAOJDBC;
import br.com.cytarex.dao.SefContribuinteDAO;
import br.com.cytarex.dao.SefContribuinteDAOJDBC;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.CartaoLoja;
import br.com.cytarex.modelo.LogUsuario;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.LOG;
import br.com.cytarex.utils.SessionObject;

import java.sql.Connection;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.util.Date;
import java.util.List;

public class CartaoLojaRN
{
    private SessionObject sessionObject;

    public CartaoLojaRN(final SessionObject sessionObject)
    {
        this.sessionObject = sessionObject;
    }

    /**
     * Order matters here. Validation stamps the dates, then ativo is forced to true, then the
     * store must exist and the card-store pair must be new before adiciona runs. Example: a second
     * registration of card 3 for store 10 finds the existing row and is rejected with "Já existe
     * uma taxa..." before any insert. No user log is written for a registration.
     */
    public CartaoLoja cadastra(CartaoLoja cartaoLoja) throws RNException
    {
        Connection conDBUser = null;
        Connection conServerDBLogs = null;

        try
        {
            // Conexão com servidor DBLogs
            conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
            // Conexão com banco de dados do usuário
            conDBUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(this.sessionObject.getEmpresa(), "central"));
            // Inicia transação
            conDBUser.setAutoCommit(false);

            // Valida operação
            this.validaCadastro(cartaoLoja);

            // É novo cartão
            cartaoLoja.setAtivo(true);

            // Verifica se a loja existe no sistema
            SefContribuinteDAO sefContribuinteDAO = new SefContribuinteDAOJDBC(conDBUser);

            // The store must have a SefContribuinte record; the lookup runs on the same client
            // connection and transaction.
            if(sefContribuinteDAO.buscaPorNLoja(cartaoLoja.getnLoja()) == null)
            {
                throw new RNException("Não é possível cadastrar taxa para uma loja não cadastrada!",
                    TIPO_LOG.ATIVIDADE, "Loja " + cartaoLoja.getnLoja() + " não possui cadastro! (" +
                    this.getClass() + ")", LOG.USUARIO);
            }

            // Verifica se já tem cadastro deste cartão para esta loja
            CartaoLojaDAO cartaoLojaDAO = new CartaoLojaDAOJDBC(conDBUser);

            if(cartaoLojaDAO.buscaPorCodCartaoELoja(cartaoLoja.getCodCartao(), cartaoLoja.getnLoja()) != null)
            {
                throw new RNException("Já existe uma taxa deste cartão cadastrada para esta loja!",
                    TIPO_LOG.ATIVIDADE, "Já existe uma taxa do cartão " + cartaoLoja.getCodCartao() + " para a " +
                    "loja " + cartaoLoja.getnLoja() + " ! (" + this.getClass() + ")", LOG.USUARIO);

            }

            // adiciona returns the generated key. It is copied into the same object, so the caller
            // gets it back without a re-read.
            int codCartao = cartaoLojaDAO.adiciona(cartaoLoja);
            cartaoLoja.setCodCartaoLoja(codCartao);

            // Fim da transação
            conDBUser.commit();

            return cartaoLoja;
        }
        catch (SQLException sqlException)
        {
            // SQLException can only come from the direct calls setAutoCommit and commit; the DAO
            // calls report through DAOException.
            throw ExceptionUtils.trataException(sqlException, conServerDBLogs, this.sessionObject);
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
                // A connection left null by a failed open makes close throw. The catch prints a
                // message and moves on, so the log connection is still closed.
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
     * Only the object itself and codCartao are required here; the store is checked afterwards by
     * the lookup in cadastra. dataCadastro and dataUltimaAlteracao receive the same instant, so a
     * new record starts with both dates equal.
     */
    private void validaCadastro(CartaoLoja cartaoLoja) throws RNException
    {
        if(cartaoLoja == null)
        {
            throw new RNException("Dados inválidos!", TIPO_LOG.ATIVIDADE, "O " +
                "cartaoLoja é nulo para cadastro de cartaoLoja! (" + this.getClass() + ")", LOG.USUARIO);
        }

        if(cartaoLoja.getCodCartao() == null)
        {
            throw new RNException("Dados inválidos!", TIPO_LOG.ATIVIDADE, "O " +
                "codCartao é nulo para cadastro de cartaoLoja! (" + this.getClass() + ")", LOG.USUARIO);
        }

        LocalDateTime now = LocalDateTime.now();
        cartaoLoja.setDataCadastro(now);
        cartaoLoja.setDataUltimaAlteracao(now);
    }

    /**
     * Reads the stored record before editing so its ativo flag can be carried over, then performs
     * the edit. It then reads the record again and returns that copy, which reflects what the
     * database holds rather than the input.
     */
    public CartaoLoja edita(CartaoLoja cartaoLoja) throws RNException
    {
        Connection conDBUser = null;
        Connection conServerDBLogs = null;

        try
        {
            // Conexão com servidor DBLogs
            conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
            // Conexão com banco de dados do usuário
            conDBUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(this.sessionObject.getEmpresa(), "central"));
            // Inicia transação
            conDBUser.setAutoCommit(false);

            // Valida operação
            this.validaEdicao(cartaoLoja);

            CartaoLojaDAO cartaoLojaDAO = new CartaoLojaDAOJDBC(conDBUser);
            CartaoLoja cartaoLojaAntigo = cartaoLojaDAO.buscaPorCod(cartaoLoja.getCodCartaoLoja());
            // A edição não muda o status: mantém o ativo gravado
            if(cartaoLojaAntigo != null) cartaoLoja.setAtivo(cartaoLojaAntigo.isAtivo());

            // Realiza a edição do cartaoLoja
            boolean editou = cartaoLojaDAO.edita(cartaoLoja);
            // A false return from edita means no row matched codCartaoLoja. The RNException skips
            // both the user log and the commit.
            if(!editou)
            {
                throw new RNException("Dados inválidos!", TIPO_LOG.ATIVIDADE, "O " +
                    "comando não encontrou o registro " + cartaoLoja.getCodCartaoLoja() + " para edição de " +
                    "cartaoLoja! (" + this.getClass() + ")", LOG.USUARIO);
            }

            // Re-read inside the same uncommitted transaction, so it sees the edit just made.
            CartaoLoja cartaoLojaNovo = cartaoLojaDAO.buscaPorCod(cartaoLoja.getCodCartaoLoja());

            // Registra log de usuário
            LogUsuarioDAO logUsuarioDAO = new LogUsuarioDAOJDBC(conServerDBLogs);
            // The details take the previous rate and term from the old record and the new ones
            // from the input object. The log date is a fresh java.util.Date, separate from the
            // dataUltimaAlteracao stamped by validaEdicao.
            logUsuarioDAO.inserir(new LogUsuario(TIPO_LOG.ATIVIDADE, this.sessionObject.getEmpresa().getIdEmpresa(),
                this.sessionObject.getUsuario().getIdUsuario(), "Alterou dados para o cartaoLoja " + cartaoLojaNovo.getCodCartaoLoja() + "! (" + this.getClass() + ")", new Date(),
                "Taxa antiga: " + cartaoLojaAntigo.getPercentualTaxa() + " Taxa nova: " + cartaoLoja.getPercentualTaxa() + " Prazo antigo: " +
                    cartaoLojaAntigo.getPrazoEmDias() + " Prazo novo: " + cartaoLoja.getPrazoEmDias()));

            // Fim da transação
            conDBUser.commit();

            return cartaoLojaNovo;
        }
        catch (SQLException sqlException)
        {
            throw ExceptionUtils.trataException(sqlException, conServerDBLogs, this.sessionObject);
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
     * Needs only the object and codCartaoLoja. It stamps dataUltimaAlteracao with the current time
     * and does not touch dataCadastro.
     */
    private void validaEdicao(CartaoLoja cartaoLoja) throws RNException
    {
        if(cartaoLoja == null)
        {
            throw new RNException("Dados inválidos!", TIPO_LOG.ATIVIDADE, "O " +
                "cartaoLoja é nulo para edição de cartaoLoja! (" + this.getClass() + ")", LOG.USUARIO);
        }

        if(cartaoLoja.getCodCartaoLoja() == null)
        {
            throw new RNException("Dados inválidos!", TIPO_LOG.ATIVIDADE, "O " +
                "codCartaoLoja é nulo para edição de cartaoLoja! (" + this.getClass() + ")", LOG.USUARIO);
        }

        cartaoLoja.setDataUltimaAlteracao(LocalDateTime.now());
    }

    /**
     * Read-only: there is no transaction and no user log. The null check runs after both
     * connections are open, so the error still goes through trataRNException.
     */
    public List<CartaoLoja> listaPorCartao(Integer codCartao) throws RNException
    {
        Connection conDBUser = null;
        Connection conServerDBLogs = null;

        try
        {
            // Conexão com servidor DBLogs
            conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
            // Conexão com banco de dados do usuário
            conDBUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(this.sessionObject.getEmpresa(), "central"));

            // Validação da operação
            if(codCartao == null)
            {
                throw new RNException("Cartão inválido!", TIPO_LOG.ATIVIDADE, "O codCartao está nulo! (" + this.getClass() + ")", LOG.USUARIO);
            }

            CartaoLojaDAO cartaoLojaDAO = new CartaoLojaDAOJDBC(conDBUser);
            List<CartaoLoja> list = cartaoLojaDAO.listaPorCartao(codCartao);

            // Sorts the DAO's list in place by ascending store number; for example, stores 7, 2, 5
            // come back as 2, 5, 7. List.sort modifies the list it is called on, so the list
            // returned by listaPorCartao must be mutable.
            list.sort((a,b) -> Integer.compare(a.getnLoja(), b.getnLoja()));

            return list;
        }
        catch (DAOException daoException)
        {
            // There is no SQLException handler here because this method makes no direct connection
            // call that declares one.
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
}
