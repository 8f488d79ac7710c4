/*
 * A Grupo copy carrying the sector's sales share, which Dashboard.getSetores fills in; the
 * constructor copies only code, desativado flag and description.
 */
package br.com.cytarex.relatorios.dashboard;

import br.com.cytarex.modelo.Grupo;

public class GrupoDashboard extends Grupo {

	private double participacao;

	public GrupoDashboard(Grupo grupo) {
		this.setCodGrupo(grupo.getCodGrupo());
		this.setDesativado(grupo.getDesativado());
		this.setDescricao(grupo.getDescricao());
	}

	public double getParticipacao() {
		return participacao;
	}

	public void setParticipacao(double participacao) {
		this.participacao = participacao;
	}
}
