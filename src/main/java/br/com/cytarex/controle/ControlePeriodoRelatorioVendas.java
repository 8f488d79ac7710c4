/*
 * Builds the ordered list of month/year pairs for a sales-report period, with the start and end
 * months included, each pair as a new MesAno. Month values are used as given and are not checked
 * against the range 1 to 12.
 */
package br.com.cytarex.controle;

import br.com.cytarex.modelo.MesAno;

import java.util.ArrayList;
import java.util.List;

public class ControlePeriodoRelatorioVendas {

	public List<MesAno> geraListaDeDatasParaRelatorio(int mesInicio, int anoInicio, int mesFim, int anoFim){
		List<MesAno> listaMesAnoParaRelatorio = new ArrayList<MesAno>();
		// A same-year range takes this branch. A reversed range, in months or in years, matches
		// neither branch and returns an empty list.
		if(mesInicio <= mesFim && anoInicio == anoFim) {
			for (int i = mesInicio; i <= mesFim; i++) {
				MesAno data = new MesAno();
				data.setMes(i);
				data.setAno(anoInicio);
				listaMesAnoParaRelatorio.add(data);
				data = null;
			}
			
		} else if(anoInicio < anoFim){
			// The start year runs from mesInicio to 12, middle years cover 1 to 12, and the end
			// year runs from 1 to mesFim. For example, month 11 of year A to month 2 of year A+2
			// gives 2 + 12 + 2 = 16 pairs.
			for (int ano = anoInicio; ano <= anoFim; ano++) {
				if( ano == anoInicio ) {
					for (int i = mesInicio; i <= 12; i++) {
						MesAno data = new MesAno();
						data.setMes(i);
						data.setAno(ano);
						listaMesAnoParaRelatorio.add(data);
						data = null;
					}
				} else if( ano > anoInicio && ano < anoFim ) {
					for (int i = 1; i <= 12; i++) {
						MesAno data = new MesAno();
						data.setMes(i);
						data.setAno(ano);
						listaMesAnoParaRelatorio.add(data);
						data = null;
					}
				} else if( ano == anoFim ) {
					for (int i = 1; i <= mesFim; i++) {
						MesAno data = new MesAno();
						data.setMes(i);
						data.setAno(ano);
						listaMesAnoParaRelatorio.add(data);
						data = null;
					}
				}
			}
		}
		return listaMesAnoParaRelatorio;
	}
	
}
