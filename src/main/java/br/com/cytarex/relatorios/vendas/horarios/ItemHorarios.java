/*
 * Extends an item with a list of per-interval sales figures and derives item-wide totals by
 * summing those intervals. adicionaHorarioItem appends intervals, creating the list on first use.
 * getTotalCupons, getQtdTotalVendida and getTotalVendido add up the intervals and return zero when
 * none were added. toJson extends the item's own JSON with the interval array and the three
 * totals. HorarioItem holds one interval's start, end and figures, and compares by its two times
 * alone.
 */
package br.com.cytarex.relatorios.vendas.horarios;

import br.com.cytarex.modelo.Item;

import java.time.LocalTime;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemHorarios extends Item {
	/**
	 * Stays null until the first adicionaHorarioItem call; every reader here checks for null
	 * first.
	 */
	private ArrayList<HorarioItem> horariosItem;

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject json = super.toJson();
		
		JSONArray horariosJson = new JSONArray();
		if(this.horariosItem != null) {
			for(HorarioItem horario : this.horariosItem) {
				horariosJson.put(horario.toJson());
			}
		}
		
		// An item with no intervals still gets an empty horariosItem array and zero totals, never
		// a missing key.
		json.put("horariosItem", horariosJson);
		json.put("totalCupons", this.getTotalCupons());
		json.put("qtdTotalVendida", this.getQtdTotalVendida());
		json.put("totalVendido", this.getTotalVendido());
		
		return json;
	}
	
	public ArrayList<HorarioItem> getHorariosItem() {
		return horariosItem;
	}
	
	public Integer getTotalCupons() {
		if(this.getHorariosItem()!=null) {
			// Sums across all intervals, e.g. intervals with 3 and 2 receipts give 5; an item with
			// no list gives 0.
			return this.getHorariosItem().stream().mapToInt(hi -> hi.getTotalCupons()).sum();
		} else {
			return 0;
		}
	}
	
	/**
	 * Private, yet toJson reads it the same way as the public totals.
	 */
	private Double getQtdTotalVendida() {
		if(this.getHorariosItem()!=null) {
			return this.getHorariosItem().stream().mapToDouble(hi -> hi.getQtdTotalVendida()).sum();
		} else {
			return 0.0;
		}
	}
	
	public Double getTotalVendido() {
		if(this.getHorariosItem()!=null) {
			return this.getHorariosItem().stream().mapToDouble(hi -> hi.getTotalVendido()).sum();
		} else {
			return 0.0;
		}
	}
	
	/**
	 * Appends without checking for an interval with the same times, so two calls for 08:00 to
	 * 09:00 leave two entries and the totals count both.
	 */
	public void adicionaHorarioItem(LocalTime horarioInicial, LocalTime horarioFinal, Integer totalCupons, Double qtdTotalVendida, Double totalVendido) {
		HorarioItem horarioItem = new HorarioItem(horarioInicial, horarioFinal, totalCupons, qtdTotalVendida, totalVendido);
		
		if(this.getHorariosItem()!=null) {
			this.getHorariosItem().add(horarioItem);
		}else {
			horariosItem = new ArrayList<HorarioItem>();
			this.getHorariosItem().add(horarioItem);
		}
	}
	
	/**
	 * Equality and hashCode use only the start and end times, so two intervals with the same
	 * bounds but different figures are equal.
	 */
	protected class HorarioItem {
		private LocalTime horarioInicial;
		private LocalTime horarioFinal;
		private Integer totalCupons;
		private Double qtdTotalVendida;
		private Double totalVendido;
		
		private HorarioItem(LocalTime horarioInicial, LocalTime horarioFinal, Integer totalCupons, Double qtdTotalVendida, Double totalVendido) {
			this.horarioInicial = horarioInicial;
			this.horarioFinal = horarioFinal;
			this.totalCupons = totalCupons;
			this.qtdTotalVendida = qtdTotalVendida;
			this.totalVendido = totalVendido;
		}
		
		/**
		 * Rebuilds an interval from the shape toJson writes; each absent key leaves its field
		 * null, and times must be in the ISO form LocalTime.toString produces, e.g. "08:00" or
		 * "08:59:59".
		 */
		private HorarioItem(JSONObject json) throws JSONException {
			this.setHorarioInicial(json.has("horarioInicial") ? LocalTime.parse(json.getString("horarioInicial")) : null);
			this.setHorarioFinal(json.has("horarioFinal") ? LocalTime.parse(json.getString("horarioFinal")) : null);
			this.setTotalCupons(json.has("totalCupons") ? json.getInt("totalCupons") : null);
			this.setQtdTotalVendida(json.has("qtdTotalVendida") ? json.getDouble("qtdTotalVendida") : null);
			this.setTotalVendido(json.has("totalVendido") ? json.getDouble("totalVendido") : null);
		}
		
		private JSONObject toJson() throws JSONException {
			JSONObject json = new JSONObject();
			
			// org.json removes a key put with a null value, so a null time or figure is left out
			// of the JSON, and the JSON constructor then reads it back as null.
			json.put("horarioInicial", this.horarioInicial != null ? this.horarioInicial.toString() : null);
			json.put("horarioFinal", this.horarioFinal != null ? this.horarioFinal.toString() : null);
			json.put("totalCupons", this.totalCupons);
			json.put("qtdTotalVendida", this.qtdTotalVendida);
			json.put("totalVendido", this.totalVendido);
			
			return json;
		}
		
		private void setHorarioInicial(LocalTime horarioInicial) {
			this.horarioInicial = horarioInicial;
		}
		private void setHorarioFinal(LocalTime horarioFinal) {
			this.horarioFinal = horarioFinal;
		}
		private void setTotalCupons(Integer totalCupons) {
			this.totalCupons = totalCupons;
		}
		private void setQtdTotalVendida(Double qtdTotalVendida) {
			this.qtdTotalVendida = qtdTotalVendida;
		}
		private void setTotalVendido(Double totalVendido) {
			this.totalVendido = totalVendido;
		}
		
		public LocalTime getHorarioInicial() {
			return horarioInicial;
		}
		public LocalTime getHorarioFinal() {
			return horarioFinal;
		}
		public Integer getTotalCupons() {
			return totalCupons;
		}
		public Double getQtdTotalVendida() {
			return qtdTotalVendida;
		}
		public Double getTotalVendido() {
			return totalVendido;
		}
		
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// Uses the same two fields as equals, keeping hashCode consistent with it; a null time
			// hashes as 0.
			result = prime * result + ((horarioFinal == null) ? 0 : horarioFinal.hashCode());
			result = prime * result + ((horarioInicial == null) ? 0 : horarioInicial.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			
			HorarioItem other = (HorarioItem) obj;
			
			if (horarioFinal == null) {
				if (other.horarioFinal != null) {
					return false;
				}
			} else if (!horarioFinal.equals(other.horarioFinal)) {
				return false;
			}
			if (horarioInicial == null) {
				if (other.horarioInicial != null) {
					return false;
				}
			} else if (!horarioInicial.equals(other.horarioInicial)) {
				return false;
			}
			return true;
		}
	}
}
