/*
 * Declares reads over links between price families and products: all links, the barcodes for one
 * family number, and the distinct family numbers for one barcode.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.FamiliaPrecoProduto;

import java.util.List;

public interface FamiliaPrecoProdutoDAO {

    List<FamiliaPrecoProduto> lista() throws DAOException;
    
    List<String> listaCodigosBarrasPorFamiliaPreco(int nFamiliaPreco) throws DAOException;
    
    int[] listaFamiliasDistintasDoItem(String codigoBarras) throws DAOException;
}
