/*
 * Builds stock-position reports for one store in four variants: a single item, a single item
 * limited to a supplier, a whole-store listing chosen by stock position and inventory-count type,
 * and that listing limited to a supplier. Each public gera overload opens a log connection and a
 * client connection for the session's company. It validates the store and its own arguments,
 * resolves item or supplier records through DAOs, reads the store's last inventory count, and
 * fetches rows through realizaBuscaItens. The supplier variants drop rows whose barcode has no
 * entry in the supplier's association map, and every overload sends failures through
 * ExceptionUtils and closes both connections in finally.
 */
package br.com.cytarex.relatorios.posicaoestoque;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.dao.BalancoDAO;
import br.com.cytarex.dao.BalancoDAOJDBC;
import br.com.cytarex.dao.FornecedorDAO;
import br.com.cytarex.dao.FornecedorDAOJDBC;
import br.com.cytarex.dao.FornecedorItensDAO;
import br.com.cytarex.dao.FornecedorItensDAOJDBC;
import br.com.cytarex.dao.ItemDAO;
import br.com.cytarex.dao.ItemDAOJDBC;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.Balanco;
import br.com.cytarex.modelo.Fornecedor;
import br.com.cytarex.modelo.FornecedorItem;
import br.com.cytarex.modelo.Item;
import br.com.cytarex.modelo.SefContribuinte;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.relatorios.posicaoestoque.RelatorioPosicaoEstoque.TIPO_BALANCO;
import br.com.cytarex.relatorios.posicaoestoque.RelatorioPosicaoEstoque.TIPO_POSICAO;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.GeneralUtils;
import br.com.cytarex.utils.LOG;
import br.com.cytarex.utils.SessionObject;

import java.sql.Connection;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds no state besides the session, so one instance can run several gera calls one after
 * another; each call opens and closes its own connections.
 */
public class RelatorioPosicaoEstoqueRN
{
    /**
     * The session whose company selects the client database, and which is handed to the
     * ExceptionUtils handlers when a call fails.
     */
    private SessionObject sessionObject;

    public RelatorioPosicaoEstoqueRN(SessionObject sessionObject)
    {
        this.sessionObject = sessionObject;
    }

    /**
     * Builds a report for one item, kept only if the given supplier is associated with it. Both
     * text arguments are trimmed. A numeric item text is looked up as a barcode and any other text
     * as a description. A numeric supplier text is looked up as a supplier code and any other text
     * as a name. Null, blank or unregistered values end in an RNException before any stock row is
     * read.
     */
    public RelatorioPosicaoEstoque gera(Integer nLoja, String codOuDescItem, String codOuNomeFornecedor)
            throws RNException
    {
        Connection conDBUser = null;
        Connection conServerDBLogs = null;

        try
        {
            // The log connection is opened before the client one, so if opening the client
            // connection fails, the catch blocks already have a log connection to pass to the
            // handlers.
            conServerDBLogs = ConnectionFactory.getDBConnection(
                    Configuration.getSystemDBConf());

            // Client database of the session's company, opened with the fixed "central" argument;
            // every DAO created in this method shares this one connection.
            conDBUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(),
                    "central"));

            // Store validation needs the client connection, so it can only run after that
            // connection is open; the returned contributor record becomes the report's store.
            SefContribuinte loja = GeneralUtils.validaLoja(conDBUser, nLoja, getClass());
            //valida item
            if (codOuDescItem == null)
            {
                throw new RNException("Item inválido!",
                        TIPO_LOG.ATIVIDADE,
                        "O codOuDescItem informadao é nulo! (" + getClass() +
                                ")", LOG.USUARIO);
            }
            // Trimming before the length check makes text made only of spaces count as empty, e.g.
            // "   " becomes "" with length 0 and is rejected below.
            codOuDescItem = codOuDescItem.trim();
            if (codOuDescItem.length() < 1)
            {
                throw new RNException("Item inválido!",
                        TIPO_LOG.ATIVIDADE,
                        "O codOuDescItem informado é vazio! (" + getClass() +
                                ")", LOG.USUARIO);
            }
            //valida fornecedor
            if (codOuNomeFornecedor == null)
            {
                throw new RNException("Fornecedor inválido!",
                        TIPO_LOG.ATIVIDADE,
                        "O codOuNomeFornecedor informadao é nulo! (" + getClass() +
                                ")", LOG.USUARIO);
            }
            codOuNomeFornecedor = codOuNomeFornecedor.trim();
            if (codOuNomeFornecedor.length() < 1)
            {
                throw new RNException("Fornecedor inválido!",
                        TIPO_LOG.ATIVIDADE,
                        "O codOuNomeFornecedor informado é vazio! (" +
                                getClass() + ")", LOG.USUARIO);
            }
            //recupera item
            ItemDAO itemDAO = new ItemDAOJDBC(conDBUser);
            // Declared without a value; each branch below either assigns it or throws, so it is
            // non-null once the if/else completes.
            Item item;
            // The branch is decided on the trimmed text, e.g. "7891234567890" goes to the barcode
            // lookup while "arroz 5kg" goes to the description lookup.
            if (GeneralUtils.soNumero(codOuDescItem))
            {
                item = itemDAO.buscaPorCodigoBarra(codOuDescItem);
                if (item == null)
                {
                    throw new RNException("Item inválido!",
                            TIPO_LOG.ATIVIDADE,
                            "Item da descrição " + codOuDescItem + " não está " +
                                    "cadastrado!", LOG.USUARIO);
                }
            } else
            {
                item = itemDAO.buscaPorDescricao(codOuDescItem);
                if (item == null)
                {
                    throw new RNException("Item inválido!",
                            TIPO_LOG.ATIVIDADE,
                            "Item da descrição " + codOuDescItem + " não está " +
                                    "cadastrado!", LOG.USUARIO);
                }
            }
            //recupera fornecedor
            FornecedorDAO fornecedorDAO = new FornecedorDAOJDBC(
                    conDBUser);
            // As with the item, both branches either assign a non-null supplier or throw, so later
            // calls such as getCodFornecedor can rely on it.
            Fornecedor fornecedor;
            if (GeneralUtils.soNumero(codOuNomeFornecedor))
            {
                // If soNumero accepts a digit string too large for an int, Integer.valueOf throws
                // NumberFormatException; that is neither a DAOException nor a ConnectionException,
                // so it reaches the generic catch at the end.
                fornecedor =
                        fornecedorDAO.buscaPorCodFornecedor(
                                Integer.valueOf(codOuNomeFornecedor));
                if (fornecedor == null)
                {
                    throw new RNException("Fornecedor inválido!",
                            TIPO_LOG.ATIVIDADE,
                            "Fornecedor do cod " + codOuNomeFornecedor + " " +
                                    "não está cadastrado!", LOG.USUARIO);
                }
            } else
            {
                fornecedor = fornecedorDAO.buscaPorNome(codOuNomeFornecedor);
                if (fornecedor == null)
                {
                    throw new RNException("Fornecedor inválido!",
                            TIPO_LOG.ATIVIDADE,
                            "Fornecedor do nome " + codOuNomeFornecedor + " " +
                                    "não está cadastrado!", LOG.USUARIO);
                }
            }
            //recupera último balanço
            BalancoDAO balancoDAO = new BalancoDAOJDBC(conDBUser);
            // The last count is read before the rows and stored on the report as returned, without
            // a null check here.
            Balanco ultimoBalanco = balancoDAO.buscaUltimoBalanco(nLoja);
            //recupera itens
            ItemPosicaoDAO itemPosicaoDAO = new ItemPosicaoDAOJDBC(conDBUser);
            // Passing the item's barcode makes realizaBuscaItens ignore the position and count
            // types, which is why they can be null here; the result holds at most one row.
            List<ItemPosicao> itens = realizaBuscaItens(nLoja, null, null, item.getCodigoBarra(),
                    itemPosicaoDAO);
            //remove dos itens do relatório os que não estão associados ao fornecedor
            FornecedorItensDAO fornecedorItensDAO =
                    new FornecedorItensDAOJDBC(
                    conDBUser);
            Map<String, FornecedorItem> mapItensAssociados =
                    fornecedorItensDAO.mapeiaPorFornecedor(fornecedor.getCodFornecedor());
            // Here the list holds at most the one item's row, so the outcome is either that row or
            // an empty report when the supplier has no association with the item.
            itens.removeIf(i -> mapItensAssociados.get(i.getCodigoBarra().trim()) == null);
            //mapeia as informações do relatório
            RelatorioPosicaoEstoque relatorio = new RelatorioPosicaoEstoque();

            relatorio.setLoja(loja);
            // No position or count filter applies to a single-item report, so both types are
            // stored as null.
            relatorio.setTipoPosicao(null);
            relatorio.setTipoBalanco(null);
            relatorio.setUltimoBalanco(ultimoBalanco);
            relatorio.setItens(itens);
            // The report date is the current date in the JVM's default time zone when the report
            // is built, not a date taken from the stock data.
            relatorio.setData(LocalDate.now());
            relatorio.setFornecedor(fornecedor);
            relatorio.setItem(item);
            return relatorio;
        } catch (DAOException daoException)
        {
            // trataDAOException returns the exception to throw; it receives the log connection so
            // the failure can be recorded with the session.
            throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);
        } catch (ConnectionException connectionException)
        {
            // If opening the log connection itself was what failed, conServerDBLogs is still null
            // when it is passed here.
            throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs,
                    sessionObject);
        } catch (Exception exception)
        {
            // Catches everything else, such as a NumberFormatException from the supplier code
            // parse, and converts it through trataException before it leaves the method.
            throw ExceptionUtils.trataException(exception, conServerDBLogs, sessionObject);
        } finally
        {
            try
            {
                // Close failures are only printed to standard error, so they cannot stop the other
                // connection from being closed or replace an exception already leaving the try
                // block. If this connection was never opened, close is called on null and that
                // exception is caught here as well.
                conDBUser.close();
            } catch (Exception exception)
            {
                System.err.println("Erro no fechamento da conexão com banco de dados em " + getClass());
            }

            try
            {
                // Closed in its own try, so this close is still attempted when closing the client
                // connection failed.
                conServerDBLogs.close();
            } catch (Exception exception)
            {
                System.err.println("Erro no fechamento da conexão com banco de dados em " + getClass());
            }
        }
    }

    /**
     * Same steps as the item-and-supplier overload but without a supplier. It validates the store,
     * trims and checks the item text, and resolves the item by barcode or description. The report
     * then holds that item's row for the store, if there is one, and the supplier setter is never
     * called.
     */
    public RelatorioPosicaoEstoque gera(Integer nLoja, String codOuDescItem) throws RNException
    {
        Connection conDBUser = null;
        Connection conServerDBLogs = null;

        try
        {
            conServerDBLogs = ConnectionFactory.getDBConnection(
                    Configuration.getSystemDBConf());

            conDBUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(),
                    "central"));

            SefContribuinte loja = GeneralUtils.validaLoja(conDBUser, nLoja, getClass());
            //valida item
            if (codOuDescItem == null)
            {
                // Null is rejected before trim is called, because trim on a null reference would
                // throw a NullPointerException instead of this user-facing message.
                throw new RNException("Item inválido!",
                        TIPO_LOG.ATIVIDADE,
                        "O codOuDescItem informadao é nula! (" + getClass() +
                                ")", LOG.USUARIO);
            }
            codOuDescItem = codOuDescItem.trim();
            if (codOuDescItem.length() < 1)
            {
                throw new RNException("Item inválido!",
                        TIPO_LOG.ATIVIDADE,
                        "O codOuDescItem informado é vazio! (" + getClass() +
                                ")", LOG.USUARIO);
            }
            //recupera item
            ItemDAO itemDAO = new ItemDAOJDBC(conDBUser);
            Item item;
            // Same rule as the other item lookup: text that soNumero accepts is treated as a
            // barcode, anything else as a description.
            if (GeneralUtils.soNumero(codOuDescItem))
            {
                item = itemDAO.buscaPorCodigoBarra(codOuDescItem);
                if (item == null)
                {
                    throw new RNException("Item inválido!",
                            TIPO_LOG.ATIVIDADE,
                            "Item da descrição " + codOuDescItem + " não está " +
                                    "cadastrado!", LOG.USUARIO);
                }
            } else
            {
                item = itemDAO.buscaPorDescricao(codOuDescItem);
                if (item == null)
                {
                    throw new RNException("Item inválido!",
                            TIPO_LOG.ATIVIDADE,
                            "Item da descrição " + codOuDescItem + " não está " +
                                    "cadastrado!", LOG.USUARIO);
                }
            }
            //recupera último balanço
            BalancoDAO balancoDAO = new BalancoDAOJDBC(conDBUser);
            Balanco ultimoBalanco = balancoDAO.buscaUltimoBalanco(nLoja);
            //recupera itens
            ItemPosicaoDAO itemPosicaoDAO = new ItemPosicaoDAOJDBC(conDBUser);
            // No supplier filter follows, so the list is returned as realizaBuscaItens built it:
            // one row, or empty when buscaPorLoja finds none for this store.
            List<ItemPosicao> itens = realizaBuscaItens(nLoja, null, null, item.getCodigoBarra(),
                    itemPosicaoDAO);
            //mapeia as informações do relatório
            RelatorioPosicaoEstoque relatorio = new RelatorioPosicaoEstoque();

            relatorio.setLoja(loja);
            // The item report is not filtered by type, so both types are left null on the report.
            relatorio.setTipoPosicao(null);
            relatorio.setTipoBalanco(null);
            relatorio.setUltimoBalanco(ultimoBalanco);
            relatorio.setItens(itens);
            relatorio.setData(LocalDate.now());
            relatorio.setItem(item);
            return relatorio;
        } catch (DAOException daoException)
        {
            throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);
        } catch (ConnectionException connectionException)
        {
            throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs,
                    sessionObject);
        } catch (Exception exception)
        {
            throw ExceptionUtils.trataException(exception, conServerDBLogs, sessionObject);
        } finally
        {
            try
            {
                conDBUser.close();
            } catch (Exception exception)
            {
                System.err.println("Erro no fechamento da conexão com banco de dados em " + getClass());
            }

            try
            {
                conServerDBLogs.close();
            } catch (Exception exception)
            {
                System.err.println("Erro no fechamento da conexão com banco de dados em " + getClass());
            }
        }
    }

    /**
     * Lists a whole store filtered by stock position and by whether items took part in the
     * inventory count. Both types must be non-null. Unlike the item overloads, this overload
     * stores the types on the report exactly as given.
     */
    public RelatorioPosicaoEstoque gera(Integer nLoja, TIPO_POSICAO tipoPosicao,
                                        TIPO_BALANCO tipoBalanco) throws RNException
    {
        Connection conDBUser = null;
        Connection conServerDBLogs = null;

        try
        {
            conServerDBLogs = ConnectionFactory.getDBConnection(
                    Configuration.getSystemDBConf());

            conDBUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(),
                    "central"));

            // Types are checked after both connections are open, so a null type goes through the
            // same catch blocks and both connections are still closed in finally.
            validaTipos(tipoPosicao, tipoBalanco);
            SefContribuinte loja = GeneralUtils.validaLoja(conDBUser, nLoja, getClass());
            //recupera último balanço
            BalancoDAO balancoDAO = new BalancoDAOJDBC(conDBUser);
            Balanco ultimoBalanco = balancoDAO.buscaUltimoBalanco(nLoja);
            //recupera itens
            ItemPosicaoDAO itemPosicaoDAO = new ItemPosicaoDAOJDBC(conDBUser);
            // A null barcode selects the type-based listing in realizaBuscaItens; validaTipos
            // above ensures neither switch value is null there.
            List<ItemPosicao> itens =
                    realizaBuscaItens(nLoja, tipoPosicao, tipoBalanco, null, itemPosicaoDAO);
            //mapeia as informações do relatório
            RelatorioPosicaoEstoque relatorio = new RelatorioPosicaoEstoque();

            relatorio.setLoja(loja);
            relatorio.setTipoPosicao(tipoPosicao);
            relatorio.setTipoBalanco(tipoBalanco);
            relatorio.setUltimoBalanco(ultimoBalanco);
            relatorio.setItens(itens);
            relatorio.setData(LocalDate.now());
            return relatorio;
        } catch (DAOException daoException)
        {
            throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);
        } catch (ConnectionException connectionException)
        {
            throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs,
                    sessionObject);
        } catch (Exception exception)
        {
            throw ExceptionUtils.trataException(exception, conServerDBLogs, sessionObject);
        } finally
        {
            try
            {
                conDBUser.close();
            } catch (Exception exception)
            {
                System.err.println("Erro no fechamento da conexão com banco de dados em " + getClass());
            }

            try
            {
                conServerDBLogs.close();
            } catch (Exception exception)
            {
                System.err.println("Erro no fechamento da conexão com banco de dados em " + getClass());
            }
        }
    }

    /**
     * Lists the store by the two types, then narrows the list to one supplier's items. The
     * supplier is resolved by code when the trimmed text is numeric and by name otherwise, and it
     * is set on the report. No item is set in this overload.
     */
    public RelatorioPosicaoEstoque gera(Integer nLoja, TIPO_POSICAO tipoPosicao,
                                        TIPO_BALANCO tipoBalanco, String codOuNomeFornecedor) throws RNException
    {
        Connection conDBUser = null;
        Connection conServerDBLogs = null;

        try
        {
            conServerDBLogs = ConnectionFactory.getDBConnection(
                    Configuration.getSystemDBConf());

            conDBUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(),
                    "central"));

            validaTipos(tipoPosicao, tipoBalanco);
            SefContribuinte loja = GeneralUtils.validaLoja(conDBUser, nLoja, getClass());
            //valida fornecedor
            if (codOuNomeFornecedor == null)
            {
                throw new RNException("Fornecedor inválido!",
                        TIPO_LOG.ATIVIDADE,
                        "O codOuNomeFornecedor informadao é nulo! (" + getClass() +
                                ")", LOG.USUARIO);
            }
            // Trimmed before the emptiness check and before the numeric test, so surrounding
            // spaces neither make the text non-empty nor stop a code such as " 42 " from being
            // parsed as 42.
            codOuNomeFornecedor = codOuNomeFornecedor.trim();
            if (codOuNomeFornecedor.length() < 1)
            {
                throw new RNException("Fornecedor inválido!",
                        TIPO_LOG.ATIVIDADE,
                        "O codOuNomeFornecedor informado é vazio! (" +
                                getClass() + ")", LOG.USUARIO);
            }
            //recupera fornecedor
            FornecedorDAO fornecedorDAO = new FornecedorDAOJDBC(conDBUser);
            Fornecedor fornecedor;
            if (GeneralUtils.soNumero(codOuNomeFornecedor))
            {
                fornecedor =
                        fornecedorDAO.buscaPorCodFornecedor(
                                Integer.valueOf(codOuNomeFornecedor));
                if (fornecedor == null)
                {
                    throw new RNException("Fornecedor inválido!",
                            TIPO_LOG.ATIVIDADE,
                            "Fornecedor do cod " + codOuNomeFornecedor + " " +
                                    "não está cadastrado!", LOG.USUARIO);
                }
            } else
            {
                fornecedor = fornecedorDAO.buscaPorNome(codOuNomeFornecedor);
                if (fornecedor == null)
                {
                    throw new RNException("Fornecedor inválido!",
                            TIPO_LOG.ATIVIDADE,
                            "Fornecedor do nome " + codOuNomeFornecedor + " " +
                                    "não está cadastrado!", LOG.USUARIO);
                }
            }
            //recupera último balanço
            BalancoDAO balancoDAO = new BalancoDAOJDBC(conDBUser);
            Balanco ultimoBalanco = balancoDAO.buscaUltimoBalanco(nLoja);
            //recupera itens
            ItemPosicaoDAO itemPosicaoDAO = new ItemPosicaoDAOJDBC(conDBUser);
            // Every row of the store for the chosen types is loaded first and filtered in memory
            // afterwards, so the list query itself does not take the supplier into account.
            List<ItemPosicao> itens =
                    realizaBuscaItens(nLoja, tipoPosicao, tipoBalanco, null, itemPosicaoDAO);
            //remove dos itens do relatório os que não estão associados ao fornecedor
            FornecedorItensDAO fornecedorItensDAO = new FornecedorItensDAOJDBC(conDBUser);
            // The supplier's associations are fetched once as a map and then consulted for each
            // row by the filter below, instead of running one query per item.
            Map<String, FornecedorItem> mapItensAssociados =
                    fornecedorItensDAO.mapeiaPorFornecedor(fornecedor.getCodFornecedor());
            // Same supplier filter as the item-and-supplier overload, with the barcode
            // trimmed before the lookup. An item whose trimmed barcode is not a key of the
            // supplier's map is dropped. When the supplier has no associated items, every row is
            // removed and the report comes out empty.
            itens.removeIf(i -> mapItensAssociados.get(i.getCodigoBarra().trim()) == null);
            //mapeia as informações do relatório
            RelatorioPosicaoEstoque relatorio = new RelatorioPosicaoEstoque();

            relatorio.setLoja(loja);
            relatorio.setTipoPosicao(tipoPosicao);
            relatorio.setTipoBalanco(tipoBalanco);
            relatorio.setUltimoBalanco(ultimoBalanco);
            relatorio.setItens(itens);
            relatorio.setFornecedor(fornecedor);
            relatorio.setData(LocalDate.now());
            return relatorio;
        } catch (DAOException daoException)
        {
            throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);
        } catch (ConnectionException connectionException)
        {
            throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs,
                    sessionObject);
        } catch (Exception exception)
        {
            throw ExceptionUtils.trataException(exception, conServerDBLogs, sessionObject);
        } finally
        {
            try
            {
                conDBUser.close();
            } catch (Exception exception)
            {
                System.err.println("Erro no fechamento da conexão com banco de dados em " + getClass());
            }

            try
            {
                conServerDBLogs.close();
            } catch (Exception exception)
            {
                System.err.println("Erro no fechamento da conexão com banco de dados em " + getClass());
            }
        }
    }


    /**
     * Rejects a null position type first, then a null count type, so when both are null the
     * message names tipoPosicao. Without this check, realizaBuscaItens would throw a
     * NullPointerException when it switches on a null enum.
     */
    private void validaTipos(TIPO_POSICAO tipoPosicao, TIPO_BALANCO tipoBalanco) throws RNException
    {
        if (tipoPosicao == null)
        {
            throw new RNException("Dados inválidos!",
                    TIPO_LOG.ATIVIDADE,
                    "O tipoPosicao é nulo! (" + getClass() + ")", LOG.USUARIO);
        }
        if (tipoBalanco == null)
        {
            throw new RNException("Dados inválidos!",
                    TIPO_LOG.ATIVIDADE,
                    "O tipoBalanco é nulo! (" + getClass() + ")", LOG.USUARIO);
        }
    }

    /**
     * Chooses which DAO query fills the list. A non-null barcode takes priority: the types are
     * ignored and at most one row is added. Otherwise an outer switch on tipoBalanco and an inner
     * one on tipoPosicao pick one of twelve per-store list queries. The result is always a new,
     * non-null ArrayList that callers may shrink with removeIf.
     */
    private List<ItemPosicao> realizaBuscaItens(Integer nLoja, TIPO_POSICAO tipoPosicao,
                                                TIPO_BALANCO tipoBalanco, String codigoBarra,
                                                ItemPosicaoDAO itemPosicaoDAO) throws DAOException
    {
        List<ItemPosicao> itens = new ArrayList<>();

        if (codigoBarra != null)
        {
            ItemPosicao item = itemPosicaoDAO.buscaPorLoja(nLoja, codigoBarra);
            // A null from buscaPorLoja means the store has no row for that barcode; nothing is
            // added, so the list stays empty rather than holding a null element.
            if (item != null)
            {
                itens.add(item);
            }
        } else
        {
            // Both types must be non-null here, because a switch on a null enum throws
            // NullPointerException; the public overloads guarantee this through validaTipos or by
            // passing a barcode. For example, NAO_PARTICIPOU with ESTOQUE_ZERADO runs only
            // listaNaoParticiparamBalancoZeradosPorLoja(nLoja).
            switch (tipoBalanco)
            {
                case PARTICIPOU:
                {
                    switch (tipoPosicao)
                    {
                        case ESTOQUE_POSITIVO:
                        {
                            itens.addAll(itemPosicaoDAO.listaParticiparamBalancoPositivosPorLoja(
                                    nLoja));
                            break;
                        }
                        case ESTOQUE_NEGATIVO:
                        {
                            itens.addAll(itemPosicaoDAO.listaParticiparamBalancoNegativosPorLoja(
                                    nLoja));
                            break;
                        }
                        case ESTOQUE_ZERADO:
                        {
                            itens.addAll(itemPosicaoDAO.listaParticiparamBalancoZeradosPorLoja(
                                    nLoja));
                            break;
                        }
                        case TODOS:
                        {
                            itens.addAll(itemPosicaoDAO.listaParticiparamBalancoPorLoja(nLoja));
                            break;
                        }
                    }
                    // Without this break, the PARTICIPOU case would fall through and also add the
                    // rows of the NAO_PARTICIPOU case.
                    break;
                }
                case NAO_PARTICIPOU:
                {
                    switch (tipoPosicao)
                    {
                        case ESTOQUE_POSITIVO:
                        {
                            itens.addAll(itemPosicaoDAO.listaNaoParticiparamBalancoPositivosPorLoja(
                                    nLoja));
                            break;
                        }
                        case ESTOQUE_NEGATIVO:
                        {
                            itens.addAll(itemPosicaoDAO.listaNaoParticiparamBalancoNegativosPorLoja(
                                    nLoja));
                            break;
                        }
                        case ESTOQUE_ZERADO:
                        {
                            itens.addAll(itemPosicaoDAO.listaNaoParticiparamBalancoZeradosPorLoja(
                                    nLoja));
                            break;
                        }
                        case TODOS:
                        {
                            itens.addAll(itemPosicaoDAO.listaNaoParticiparamBalancoPorLoja(nLoja));
                            break;
                        }
                    }
                    break;
                }
                case TODOS:
                {
                    switch (tipoPosicao)
                    {
                        case ESTOQUE_POSITIVO:
                        {
                            itens.addAll(itemPosicaoDAO.listaPositivosPorLoja(nLoja));
                            break;
                        }
                        case ESTOQUE_NEGATIVO:
                        {
                            itens.addAll(itemPosicaoDAO.listaNegativosPorLoja(nLoja));
                            break;
                        }
                        case ESTOQUE_ZERADO:
                        {
                            itens.addAll(itemPosicaoDAO.listaZeradosPorLoja(nLoja));
                            break;
                        }
                        case TODOS:
                        {
                            itens.addAll(itemPosicaoDAO.listaPorLoja(nLoja));
                            break;
                        }
                    }
                    break;
                }
            }
        }
        // A type constant not matched by any case adds nothing, so the caller receives an empty
        // list rather than an error.
        return itens;
    }
}
