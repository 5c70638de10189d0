package com.evernote.skitchkit.tasks;

import com.evernote.skitchkit.models.SkitchMultipageDomDocument;
import com.evernote.skitchkit.models.traversal.criteria.DocumentPageCountCriteria;
import com.evernote.skitchkit.models.traversal.criteria.FourLinesOfPlainTextCriteria;
import com.evernote.skitchkit.models.traversal.criteria.SkitchDomCriteria;
import com.evernote.skitchkit.models.traversal.criteria.SkitchDomDocCriteriaTraverser;
import com.evernote.skitchkit.models.traversal.criteria.ZeroAnnotationsExistOnDoc;

import java.util.ArrayList;
import java.util.List;

/**
 * Goes over a set of criteria to decide whether a summary page should be
 * rendered.
 */
public class RenderSummaryPageDeterminer {

	/**
	 * Checks the page count, plain text and annotation criteria.
	 */
	public boolean shouldRenderSummaryPageBasedOnCriteria(SkitchMultipageDomDocument doc) {

		if (doc == null) {
			return false;
		}

		List<SkitchDomCriteria> criteriaList = new ArrayList<SkitchDomCriteria>();

		criteriaList.add(new DocumentPageCountCriteria(doc));
		criteriaList.add(new FourLinesOfPlainTextCriteria());
		criteriaList.add(new ZeroAnnotationsExistOnDoc());

		// The traverser gets the list and the document. Each criterion's result is read back from
		// the traverser's list afterwards.
		SkitchDomDocCriteriaTraverser skitchDomCriteriaTraverser = new SkitchDomDocCriteriaTraverser(criteriaList, doc);

		List<SkitchDomCriteria> listOfCriteria = skitchDomCriteriaTraverser.getCriteriaList();

		for (SkitchDomCriteria criteria : listOfCriteria) {
			if (criteria.isCriteriaMet()) {
				return false; // If any criteria is met, we stop the
								// rendering process.
			}
		}
		return true;
	}

	
	
	/**
	 * Checks only the zero annotations criteria.
	 */
	public boolean shouldRenderSummaryPageBasedOnOnlyNoAnnotationsCriteria(SkitchMultipageDomDocument doc) {

		if (doc == null) {
			return false;
		}

		List<SkitchDomCriteria> criteriaList = new ArrayList<SkitchDomCriteria>();

		criteriaList.add(new ZeroAnnotationsExistOnDoc());

		SkitchDomDocCriteriaTraverser skitchDomCriteriaTraverser = new SkitchDomDocCriteriaTraverser(criteriaList, doc);

		List<SkitchDomCriteria> listOfCriteria = skitchDomCriteriaTraverser.getCriteriaList();

		for (SkitchDomCriteria criteria : listOfCriteria) {
			if (criteria.isCriteriaMet()) {
				return false; // If any criteria is met, we stop the
								// rendering process.
			}
		}
		return true;
	}

}
