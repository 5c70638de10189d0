/*
 * Builds card views for a list of context items, and the education card shown with them. Each
 * wrapper gets a fresh card inflated from the context card layout without being attached to the
 * parent. The card is filled from the wrapper's related content or note and then tagged with the
 * wrapper, and the caller adds the returned views itself.
 */
package com.evernote.context;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.util.SystemService;
import com.obnevio.everconnection.R;

import java.util.ArrayList;

public class ContextCardCreator {

    public static final Logger LOGGER = Logger.getLogger("ContextCardCreator");

    /**
     * The returned list can be shorter than the input, because wrappers with neither content nor
     * note are logged and skipped. Content wins when a wrapper holds both.
     */
    public static ArrayList<ContextCard> createContextCards(Context pContext, ViewGroup pViewGroup, ArrayList<ContextItemWrapper> pItemWrapperList) {


        ArrayList<ContextCard> cardList = new ArrayList<ContextCard>();
        LayoutInflater inflater = SystemService.layoutInflater(pContext);


        for (ContextItemWrapper wrapper : pItemWrapperList) {


            ContextCard card = (ContextCard) inflater.inflate(R.layout.context_card, pViewGroup, false);


            if (wrapper.getContent() != null) {

                card.updateWithRelatedContent(pContext, wrapper.getContent());

            }
            else if (wrapper.getNote() != null) {

                card.updateWithRelatedNote(pContext, wrapper.getNote(), wrapper.isNoteLinked(), wrapper.isBusinessNote());

            }
            else {
                LOGGER.warn("createContextCards - content and note were null!");
                continue;
            }


            card.setContextItemWrapper(wrapper);

            cardList.add(card);

        }

        LOGGER.debug("createContextCards - returning list with " + cardList.size() + " context cards");

        return cardList;
    }



    /**
     * Inflates the education card against the parent only for its layout parameters, then prepares
     * it for the post-premium or regular variant.
     */
    public static ContextEducationCard createContextEducationHeader(Context pContext, ViewGroup pViewGroup, boolean pIsPostPremium) {


        LayoutInflater inflater = SystemService.layoutInflater(pContext);
        ContextEducationCard card = (ContextEducationCard) inflater.inflate(R.layout.context_education_card, pViewGroup, false);

        card.prepareForDisplay(pContext, pIsPostPremium);

        return card;

    }
}
