package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.MapaResumo;

import java.util.ArrayList;
import java.util.Date;

public interface MapaResumoDAO {

	/**
	 * Método para encontrar todos os mapas resumos de venda por loja, entre datas;
	 * @param nLoja
	 * @param dataDe
	 * @param dataAte
	 * @return ArrayList<MapaResumo>
	 * @throws DAOException
	 */
	ArrayList<MapaResumo> listaPorLojaComDataEntre(Integer nLoja, Date dataDe, Date dataAte) throws DAOException;

}
