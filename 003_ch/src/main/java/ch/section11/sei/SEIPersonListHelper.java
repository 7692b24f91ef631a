/*
 * Selects people from an account's person list by category (SEI401/402/403), relation to the
 * account (SEI501–504) and person type. Each extract method is a stream filter that returns a new
 * list in input order. getAccountHolder combines several of these filters into a fixed priority
 * chain to pick a single account holder, and returns null when no stage decides.
 */
package ch.section11.sei;

import ch.section11.tr.sei.PersonCategoryType;
import ch.section11.tr.sei.PersonType;
import ch.section11.tr.sei.PersonTypeType;
import ch.section11.tr.sei.RelationToAccountType;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class SEIPersonListHelper {
	
	/**
	 * Walks the stages in order: any SEI504 relation, US BOB, US controlling party, NPFFI, PNFFE
	 * controlling party, then PNFFE BOB. A stage wins when it matches exactly one person. Only the
	 * two US stages break a tie by returning the first match flagged isFatcaAcctHolder. An empty
	 * list matches nothing at every stage and gives null.
	 */
	public PersonType getAccountHolder(final List<PersonType> list) {
		
		// use first filter that holds exactly 1 element
		final List<PersonType> sei504 = extractSEI504AccountHolder(list);
		if(sei504.size() == 1) {
			return sei504.get(0);
		}
		
		final List<PersonType> usBobs = extractUSBOB(list);
		if(usBobs.size() == 1) {
			return usBobs.get(0);
		}
		// Reached with zero or several US BOBs. For example, with two matches where only the
		// second is flagged, the second is returned; with none flagged, the chain moves on to
		// controlling parties.
		for(PersonType pt : usBobs) {
			if(pt.isFatcaAcctHolder()) {
				return pt;
			}
		}
		
		final List<PersonType> usConPars = extractUSConPar(list);
		if(usConPars.size() == 1) {
			return usConPars.get(0);
		}
		for(PersonType pt : usConPars) {
			if(pt.isFatcaAcctHolder()) {
				return pt;
			}
		}
		
		// From here on, several matches give no tie-break and simply fall through to the next
		// stage.
		final List<PersonType> sei501 = extractNPFFI(list);
		if(sei501.size() == 1) {
			return sei501.get(0);
		}
	
		
		final List<PersonType> pnffe = extractConParPNFFE(list);
		if(pnffe.size() == 1) {
			return pnffe.get(0);
		}
		
		final List<PersonType> pnffeBob = extractBobPNFFE(list);
		if(pnffeBob.size() == 1) {
			return pnffeBob.get(0);
		}
		
		// any fail stays null
		return null;   
		
	}
	
	// 403, SEI501 and SEI504 -- organisation
	public List<PersonType> extractConParPNFFE(final List<PersonType> checkPList) {
		// The person must hold both SEI501 and SEI504 relations; holding only one of them does not
		// match.
		final List<PersonType> pList = checkPList.stream()
				.filter(p -> PersonCategoryType.SEI403.equals(p.getPersonCategory()) && 
						p.getRelationToAccount().containsAll(Arrays.asList(RelationToAccountType.SEI501, RelationToAccountType.SEI504)) &&
						PersonTypeType.ORGANISATION.equals(p.getPersonType()))
					.collect(Collectors.toList());
		
		return pList;
	}
	// 403, SEI503 and SEI504 -- organisation
	public List<PersonType> extractBobPNFFE(final List<PersonType> checkPList) {
		final List<PersonType> pList = checkPList.stream()
				.filter(p -> PersonCategoryType.SEI403.equals(p.getPersonCategory()) && 
						p.getRelationToAccount().containsAll(Arrays.asList(RelationToAccountType.SEI503, RelationToAccountType.SEI504)) && 
						PersonTypeType.ORGANISATION.equals(p.getPersonType()))
					.collect(Collectors.toList());
		
		return pList;
	}
	// 402, SEI501 NPFFI
	public List<PersonType> extractNPFFI(final List<PersonType> checkPList) {
		// Category SEI402 organisations with an SEI501 relation. This is the only filter here that
		// uses SEI402.
		final List<PersonType> pList = checkPList.stream()
				.filter(p -> PersonCategoryType.SEI402.equals(p.getPersonCategory()) && 
						p.getRelationToAccount().contains(RelationToAccountType.SEI501) && 
						PersonTypeType.ORGANISATION.equals(p.getPersonType()))
					.collect(Collectors.toList());
		
		return pList;
	}
	
	// 403, SEI501 ControllingPerson
	public List<PersonType> extractConPar(final List<PersonType> checkPList) {
		final List<PersonType> pList = checkPList.stream()
				.filter(p -> PersonCategoryType.SEI403.equals(p.getPersonCategory()) && 
						p.getRelationToAccount().contains(RelationToAccountType.SEI501) && 
						PersonTypeType.INDIVIDUAL.equals(p.getPersonType()))
					.collect(Collectors.toList());
		
		return pList;
	}
	// 403, SEI502 BOB
	public List<PersonType> extractBOB(final List<PersonType> checkPList) {
		final List<PersonType> pList = checkPList.stream()
				.filter(p -> PersonCategoryType.SEI403.equals(p.getPersonCategory()) && 
						p.getRelationToAccount().contains(RelationToAccountType.SEI502) && 
						PersonTypeType.INDIVIDUAL.equals(p.getPersonType()))
					.collect(Collectors.toList());
		
		return pList;
	}
	// 403, SEI503 ControllingPerson
	public List<PersonType> extractConPers(final List<PersonType> checkPList) {
		final List<PersonType> pList = checkPList.stream()
				.filter(p -> PersonCategoryType.SEI403.equals(p.getPersonCategory()) && 
						p.getRelationToAccount().contains(RelationToAccountType.SEI503) && 
						PersonTypeType.INDIVIDUAL.equals(p.getPersonType()))
					.collect(Collectors.toList());
		
		return pList;
	}
	// 401, SEI501 ControllingPerson
	public List<PersonType> extractUSConPar(final List<PersonType> checkPList) {
		// Category SEI401 individuals with an SEI501 relation. getAccountHolder uses this as its
		// US controlling party stage, after the US BOB stage.
		final List<PersonType> pList = checkPList.stream()
				.filter(p -> PersonCategoryType.SEI401.equals(p.getPersonCategory()) && 
						p.getRelationToAccount().contains(RelationToAccountType.SEI501) && 
						PersonTypeType.INDIVIDUAL.equals(p.getPersonType()))
					.collect(Collectors.toList());
		
		return pList;
	}
	// 401, SEI502 BOB
	public List<PersonType> extractUSBOB(final List<PersonType> checkPList) {
		final List<PersonType> pList = checkPList.stream()
				.filter(p -> PersonCategoryType.SEI401.equals(p.getPersonCategory()) && 
						p.getRelationToAccount().contains(RelationToAccountType.SEI502) && 
						PersonTypeType.INDIVIDUAL.equals(p.getPersonType()))
					.collect(Collectors.toList());
		
		return pList;
	}
	// 401, SEI503 ControllingPerson
	public List<PersonType> extractUSConPers(final List<PersonType> checkPList) {
		// Unlike the other category filters, this one puts no condition on person type, so both
		// individuals and organisations match.
		final List<PersonType> pList = checkPList.stream()
				.filter(p -> PersonCategoryType.SEI401.equals(p.getPersonCategory()) && 
						p.getRelationToAccount().contains(RelationToAccountType.SEI503))
					.collect(Collectors.toList());
		
		return pList;
	}
 
	// any person with SEI504 relation
	public List<PersonType> extractSEI504AccountHolder(final List<PersonType> checkPList) {
		// Ignores category and person type. A list with two SEI504 holders therefore makes the
		// first stage of getAccountHolder fall through.
		final List<PersonType> pList = checkPList.stream()
				.filter(p -> p.getRelationToAccount().contains(RelationToAccountType.SEI504))
					.collect(Collectors.toList());
		
		return pList;
	}
	
	// any person with SEI503 relation
	public List<PersonType> extractSEI503AccountHolder(final List<PersonType> checkPList) {
		final List<PersonType> pList = checkPList.stream()
				.filter(p -> p.getRelationToAccount().contains(RelationToAccountType.SEI503))
					.collect(Collectors.toList());
		
		return pList;
	}
	
	/**
	 * Uses the same predicate as extractSEI503AccountHolder, so it equals that list's size without
	 * building the list.
	 */
	public long countSEI503AccountHolder(final List<PersonType> checkPList) {
		return checkPList.stream()
				.filter(p -> p.getRelationToAccount().contains(RelationToAccountType.SEI503))
					.count();
	}
	
}
