package br.com.cytarex.relatorios.vendas.setores;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Every method returns a new LinkedHashMap in sorted order and leaves the map passed in unsorted,
 * so callers must use the return value.
 */
public class RelatorioVendasSetoresUtils {

	/**
	 * Ordena todos os níveis do mapa/grupo recebido como parâmetro por percentual de participação na decrescente.
	 * Os itens de cada grupo de marca são ordenados por valor total na decrescente.
	 * @param mapGruposRel é o mapa de GrupoRelVendasSetores contendo subjacentes subgrupos, grupos de marca e itens...
	 * @return LinkedHashMap<Integer,GrupoRelVendasSetores> ordendado por percentual de participação.
	 */
	public static LinkedHashMap<Integer,GrupoRelVendasSetores> ordenaTudoPorPercParticipacaoDesc(
			LinkedHashMap<Integer,GrupoRelVendasSetores> mapGruposRel) {

		// Ordena por percentual de participação na decrescente (descendente). Ordenará todas hierarquias que
		// estarão relacionadas a este grupo recebido como parâmetro.
		mapGruposRel = mapGruposRel.entrySet().stream()
				.sorted(Map.Entry.comparingByValue(new Comparator<GrupoRelVendasSetores>() {
					// Comparing o2 to o1 gives descending order. A null percParticipacao on any
					// group throws NullPointerException here.
					public int compare(GrupoRelVendasSetores o1, GrupoRelVendasSetores o2) {
						return o2.getPercParticipacao().compareTo(o1.getPercParticipacao());
					}
				})).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (e1, e2) -> e1, LinkedHashMap::new));

		// The top-level map is new, but the groups are the same objects, so the setters below
		// change the caller's nested data in place.
		for (GrupoRelVendasSetores grupo : mapGruposRel.values()) {
			grupo.setSubGrupos(ordernaSubGruposPorParticipacaoDesc(grupo.getSubGrupos()));
			for (GrupoSubRelVendasSetores subGrupo : grupo.getSubGrupos().values()) {
				subGrupo.setGruposMarca(ordernaGruposMarcaPorParticipacaoDesc(subGrupo.getGruposMarca()));
				for (GrupoMarcaRelVendasSetores grupoMarca : subGrupo.getGruposMarca().values()) {
					grupoMarca.setItens(ordernaItensPorValorTotalDesc(grupoMarca.getItens()));
				}
			}
		}

		return mapGruposRel;
	}

	/**
	 * Ordena todos os itens contidos no mapa/grupo recebido como parâmetro por valor total na decrescente.
	 * @param itens é o mapa de itens que será ordenado de forma decrescente.
	 * @return LinkedHashMap<String,ItemRelVendasSetores> ordendado pelo valor total.
	 */
	public static LinkedHashMap<String,ItemRelVendasSetores> ordernaItensPorValorTotalDesc(
			LinkedHashMap<String,ItemRelVendasSetores> itens) {
		// The sorted stream is stable, so items with equal valorTotal keep their insertion order.
		// The merge function never runs because map keys are unique. LinkedHashMap::new keeps the
		// sorted order, and a plain toMap would lose it.
		return itens.entrySet().stream()
				.sorted(Map.Entry.comparingByValue(new Comparator<ItemRelVendasSetores>() {
					public int compare(ItemRelVendasSetores o1, ItemRelVendasSetores o2) {
						return o2.getValorTotal().compareTo(o1.getValorTotal());
					}
				})).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (e1, e2) -> e1, LinkedHashMap::new));
	}

	/**
	 * Ordena todos os grupos de marca contidos no mapa/grupo recebido como parâmetro por percentual de participação na decrescente.
	 * @param mapGruposMarca é o mapa de grupos de marca que será ordenado de forma decrescente.
	 * @return LinkedHashMap<Integer,GrupoMarcaRelVendasSetores> ordendado pelo percentual de participação.
	 */
	public static LinkedHashMap<Integer,GrupoMarcaRelVendasSetores> ordernaGruposMarcaPorParticipacaoDesc(
			LinkedHashMap<Integer,GrupoMarcaRelVendasSetores> mapGruposMarca) {
		// This follows the same pattern as the items, and ties in percParticipacao keep their
		// insertion order.
		return mapGruposMarca.entrySet().stream()
				.sorted(Map.Entry.comparingByValue(new Comparator<GrupoMarcaRelVendasSetores>() {
					public int compare(GrupoMarcaRelVendasSetores o1, GrupoMarcaRelVendasSetores o2) {
						return o2.getPercParticipacao().compareTo(o1.getPercParticipacao());
					}
				})).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (e1, e2) -> e1, LinkedHashMap::new));
	}

	/**
	 * Ordena todos os subgrupos contidos no mapa/grupo recebido como parâmetro por percentual de participação na decrescente.
	 * @param mapSubGruposRel é o mapa de subgrupos que será ordenado de forma decrescente.
	 * @return LinkedHashMap<Integer,GrupoSubRelVendasSetores> ordendado pelo percentual de participação.
	 */
	public static LinkedHashMap<Integer,GrupoSubRelVendasSetores> ordernaSubGruposPorParticipacaoDesc(
			LinkedHashMap<Integer,GrupoSubRelVendasSetores> mapSubGruposRel) {
		// An empty map gives an empty LinkedHashMap.
		return mapSubGruposRel.entrySet().stream()
				.sorted(Map.Entry.comparingByValue(new Comparator<GrupoSubRelVendasSetores>() {
					public int compare(GrupoSubRelVendasSetores o1, GrupoSubRelVendasSetores o2) {
						return o2.getPercParticipacao().compareTo(o1.getPercParticipacao());
					}
				})).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (e1, e2) -> e1, LinkedHashMap::new));
	}
}
