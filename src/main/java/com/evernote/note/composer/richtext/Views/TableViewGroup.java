/*
 * Shows a table from an ENML string as an Android TableLayout of editable cells and writes cell
 * edits back into that XML. setData stores the string and calls parseAndDrawView, which parses it
 * into mRootDoc and builds one TableRow per tr and one cell per td or th. Each cell's markup is
 * converted to spans. A cell whose markup holds a tag from sUnsupportedTags becomes a locked
 * lock-icon cell. mCellSizeMatrix ties each cell view to its DOM node. Text watchers set dirty
 * flags and record undo actions, and getENML copies dirty cells back into mRootDoc and serializes
 * it. The size listener keeps all cells in a row at the tallest cell's height, and
 * TableRVGSavedInstance carries the XML plus decrypted cell text through a Parcel.
 */
package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.tracker.GATracker;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.richtext.EvernoteDecryptedTextSpan;
import com.evernote.note.composer.richtext.EvernoteEncryptedTextSpan;
import com.evernote.note.composer.richtext.HtmlToSpannedConverter;
import com.evernote.note.composer.richtext.RichTextComposerStateManager;
import com.evernote.note.composer.richtext.SpanManager;
import com.evernote.note.composer.richtext.ToolbarManager;
import com.evernote.note.composer.undo.UndoAction;
import com.evernote.note.composer.undo.UndoActionTableTextReplace;
import com.evernote.note.composer.undo.UndoActionTextReplace;
import com.evernote.note.composer.undo.UndoManager;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.ui.NewNoteFragment;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.util.SystemService;
import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;

/**
 * Table View Group class
 */
public class TableViewGroup extends RichViewGroupImpl {

    /**
     * Returned by getViewType, used as the logger name, and written into every
     * TableRVGSavedInstance as its mViewType.
     */
    public static final String VIEW_TYPE = "TableViewGroup";

    public static final Logger LOGGER = Logger.getLogger(VIEW_TYPE);

    public static final String TABLE = "table";

    public static final String TR = "tr";

    public static final String TH = "th";

    public static final String TD = "td";

    public static final String TBODY = "tbody";

    /**
     * Used only as a key set: every value is null and only containsKey is called. If a cell's
     * markup holds any of these tags, the cell is drawn locked instead of editable. This covers
     * lists, to-dos, media and nested tables.
     */
    public static final Map<String, Object> sUnsupportedTags = new HashMap<>();

    static {
        sUnsupportedTags.put("ul", null);
        sUnsupportedTags.put("ol", null);
        sUnsupportedTags.put("en-todo", null);
        sUnsupportedTags.put("en-media", null);
        sUnsupportedTags.put("table", null);
    }

    /**
     * DOM parsed from mXml by parseAndDrawView. Each CellInfo.mNode points at a td or th element
     * inside it, and getENML rewrites those elements in place before serializing the whole
     * document.
     */
    public Document mRootDoc;
    /**
     * Table-wide dirty flag, set by any cell edit. getENML rebuilds the XML only while it is true
     * and clears it after a successful rebuild.
     */
    public boolean mTextChanged;
    /**
     * The cell that currently has focus. It is set by resetToolbar on focus gain or by clicking an
     * encrypted span, and set to null on focus loss, so it is null whenever no cell is focused.
     */
    public EvernoteEditText mCurrentFocussedCell;

    /**
     * Taken from the NavigationLayout; setNavigationViewVisibility shows or hides it.
     */
    public View mAboveView;

    /**
     * Holds one TableRow per parsed tr; the rows are added by parseAndDrawView.
     */
    public TableLayout mTableLyt;

    /**
     * Constructor
     */
    public TableViewGroup(final Context context,
                          final ViewGroup parent,
                          final RichTextComposerStateManager stateManager,
                          final ToolbarManager toolbarManager,
                          final SpanManager spanManager,
                          final View.OnClickListener onClickListener,
                          final EvernoteEditText.OnSelectionChangedListner selectionChangedListner,
                          final ActionMode.Callback customSelectionActionModeCallback) {
        // The base constructor runs first. The listeners and managers are stored before any cell
        // exists, because parseAndDrawView attaches them to every cell it creates.
        super(context, parent);
        mParentVG = parent;
        mStateManager = stateManager;
        mToolbarManager = toolbarManager;
        mParentListener = onClickListener;
        mParentSelectionChangeListener = selectionChangedListner;
        mParentCustomSelectionActionModeCallback = customSelectionActionModeCallback;
        mSpanManager = spanManager;

        // The NavigationLayout is the view the parent container holds. The inflated table template
        // goes inside its view_container.
        final NavigationLayout tempRootView = new NavigationLayout(context);
        mAboveView = tempRootView.getAboveClickView();
        tempRootView.init(mStateManager, this);
        final ViewGroup viewContainer =
                (ViewGroup) tempRootView.findViewById(R.id.view_container);

        final View tableTemplate =
                SystemService.layoutInflater(context).inflate(R.layout.table_richtext_view, parent, false);
        mTableLyt = (TableLayout) tableTemplate.findViewById(R.id.table_container);

        // mFragment is set only when the context is a NewNoteActivity; otherwise it stays null.
        // The en-media handler in parseAndDrawView reads the account, linked flag and note guid
        // from it.
        if (context instanceof NewNoteActivity) {
            mFragment = (NewNoteFragment) ((NewNoteActivity) context).getMainFragment();
        }
        viewContainer.addView(tableTemplate);

        mRootView = tempRootView;
        // Tagging the root view with this object lets code that walks the parent's children get
        // the IRichViewGroup back through getTag, as handleDeleteKeyPress and handleEnterKeyPress
        // do.
        mRootView.setTag(this);
    }

    @Override
    public boolean doRedoAction(final UndoAction action) {
        // Only TextReplace actions are handled. The action's target row and column must fall
        // inside the jagged mCellSizeMatrix and name a text cell, not a locked cell. On success
        // the redone cell takes focus and true is returned; any other case returns false.
        if (action.getUndoActionType() == UndoAction.UndoActionType.TextReplace) {
            final UndoActionTextReplace urp = (UndoActionTextReplace) action;
            int row = urp.getTargetRow(), col = urp.getTargetColumn();
            if (row >= 0 && col >= 0 && row < mCellSizeMatrix.length && col < mCellSizeMatrix[row].length) {
                if (mCellSizeMatrix[row][col].mLyt instanceof TextView) {
                    final TextView cell = (TextView) mCellSizeMatrix[row][col].mLyt;
                    if (urp.doRedo(cell.getEditableText())) {
                        mCellSizeMatrix[row][col].mLyt.requestFocus();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean doUndoAction(final UndoAction action) {
        // Mirrors doRedoAction: same bounds and cell-type checks, but calls doUndo on the cell's
        // editable. The cell takes focus only when the undo succeeds.
        if (action.getUndoActionType() == UndoAction.UndoActionType.TextReplace) {
            final UndoActionTextReplace urp = (UndoActionTextReplace) action;
            int row = urp.getTargetRow(), col = urp.getTargetColumn();
            if (row >= 0 && col >= 0 && row < mCellSizeMatrix.length && col < mCellSizeMatrix[row].length) {
                if (mCellSizeMatrix[row][col].mLyt instanceof TextView) {
                    final TextView cell = (TextView) mCellSizeMatrix[row][col].mLyt;
                    if (urp.doUndo(cell.getEditableText())) {
                        mCellSizeMatrix[row][col].mLyt.requestFocus();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Serializes the given node, including its own start and end tags, to a string without an XML
     * declaration. For a td node holding "a<b>b</b>" the result is "<td>a<b>b</b></td>". The bytes
     * are turned back into a String with the platform default charset.
     */
    public final String extractCellText(final Node node, final TransformerFactory factory)
            throws Exception {
        String cellText = "";

        final Transformer trans = factory.newTransformer();
        final Source src = new DOMSource(node);

        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final Result result = new StreamResult(baos);

        trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        trans.transform(src, result);

        cellText += new String(baos.toByteArray());

        return cellText;
    }

    @Override
    public synchronized void getENML(final boolean forFinalSave, final StringBuilder sb) {
        // With no XML nothing is appended. When nothing changed, or no DOM was parsed, the cached
        // mXml is appended as is.
        if (mXml != null) {
            if (mTextChanged && mRootDoc != null) {
                try {
                    StringBuilder sbXml = null;
                    DocumentBuilderFactory factory = null;
                    DocumentBuilder docBuilder = null;
                    // Only text cells can be dirty. afterTextChanged and markSelectionDirty set
                    // ci.mTextChanged only on cells whose mLyt is the edit text, so the cast below
                    // never meets a locked cell's FrameLayout.
                    for (int i = 0, ilen = mCellSizeMatrix.length; i < ilen; i++) {
                        final CellInfo[] ciRow = mCellSizeMatrix[i];
                        for (int j = 0; j < ciRow.length; j++) {
                            final CellInfo ci = ciRow[j];
                            if (ci.mTextChanged) {
                                if (sbXml == null) {
                                    sbXml = new StringBuilder();
                                } else {
                                    sbXml.setLength(0);
                                }
                                final EvernoteEditText edittext =
                                        (EvernoteEditText) ci.mLyt;
                                // The cell's HTML can hold several top-level nodes or bare text.
                                // Wrapping it in a root element gives the parser a single document
                                // element.
                                sbXml.append("<root>");
                                edittext.getHTML(sbXml);
                                sbXml.append("</root>");

                                // The old children of the td or th are removed before the parsed
                                // ones are appended, so the cell's content is replaced rather than
                                // doubled.
                                while (ci.mNode.hasChildNodes()) {
                                    ci.mNode.removeChild(ci.mNode.getFirstChild());
                                }

                                // One namespace-aware builder is created lazily and reused for
                                // every dirty cell in this call.
                                if (factory == null) {
                                    factory = DocumentBuilderFactory.newInstance();
                                    factory.setNamespaceAware(true);
                                    docBuilder = factory.newDocumentBuilder();
                                }

                                final Document doc = docBuilder.parse(new ByteArrayInputStream(sbXml.toString().getBytes()));
                                final NodeList list = doc.getDocumentElement().getChildNodes();
                                for (int k = 0, klen = list.getLength(); k < klen; k++) {
                                    // Always item(0): adoptNode detaches the node from the
                                    // temporary document, so the live NodeList shrinks and its
                                    // first entry is the next unmoved child. klen is read before
                                    // the loop. For three children, each of the three passes moves
                                    // the current first child, and they keep their order.
                                    final Node n = list.item(0);
                                    final Node adopted = mRootDoc.adoptNode(n);
                                    ci.mNode.appendChild(adopted);
                                }
                            }
                        }
                    }

                    final Transformer trans = TransformerFactory.newInstance().newTransformer();
                    final Source src = new DOMSource(mRootDoc);

                    final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    final Result result = new StreamResult(baos);

                    trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
                    trans.transform(src, result);

                    // The fresh serialization replaces the cache. Clearing mTextChanged makes
                    // later calls return mXml directly until another edit happens.
                    mXml = new String(baos.toByteArray());
                    mTextChanged = false;

                    sb.append(mXml);
                } catch (Throwable t) {
                    sb.append(mXml);
                    LOGGER.error("getENML", t);
                }
            } else {
                sb.append(mXml);
            }
        }
    }

    /**
     * Returns 0 when the node has no attribute map, the attribute is missing, or its value is not
     * an integer. For example, colspan="3" gives 3 and colspan="x" gives 0.
     */
    public final int getIntAttr(final Node parent, final String attrName) {
        int attrVal = 0;
        final NamedNodeMap map = parent.getAttributes();
        if (map != null) {
            final Node n = map.getNamedItem(attrName);
            if (n != null) {
                try {
                    attrVal = Integer.parseInt(n.getNodeValue());
                } catch (Exception ignore) {
                    // Ignore this, not going to crash.
                }
            }
        }
        return attrVal;
    }

    /**
     * The list is null until some cell's markup holds an en-media tag. Each parse appends the
     * resources it finds to the same list.
     */
    public List<DraftResource> getResources() {
        return mTableAttachments;
    }

    @Override
    public View getRootView() {
        return mRootView;
    }

    @Override
    public RVGSavedInstance getSavedInstance() {
        // getENML runs first so that dirty cell edits are folded into the XML that is saved.
        final TableRVGSavedInstance si = new TableRVGSavedInstance(mGroupTempId, getRootView().hasFocus());
        final StringBuilder sb = new StringBuilder();
        getENML(false, sb);

        si.mXml = sb.toString();

        // Records each text cell whose editable carries EvernoteDecryptedTextSpan. On restore,
        // parseAndDrawView puts that editable in place of the text converted from the XML. mRow,
        // mCol and mText are parallel: index k of each describes one cell. All three stay null
        // when no cell matches. The cell's Editable object itself is stored.
        if (mCellSizeMatrix != null) {
            for (int i = 0; i < mCellSizeMatrix.length; i++) {
                for (int j = 0; j < mCellSizeMatrix[i].length; j++) {
                    final View lyt = mCellSizeMatrix[i][j].mLyt;
                    if (lyt instanceof EvernoteEditText) {
                        final EvernoteEditText edittext = (EvernoteEditText) lyt;
                        final Editable editable = edittext.getText();

                        final EvernoteDecryptedTextSpan[] spanlist = editable.getSpans(0,
                                editable.length(), EvernoteDecryptedTextSpan.class);
                        if (spanlist != null && spanlist.length > 0) {
                            if (si.mRow == null) {
                                si.mRow = new ArrayList<>();
                                si.mCol = new ArrayList<>();
                                si.mText = new ArrayList<>();
                            }
                            si.mRow.add(i);
                            si.mCol.add(j);
                            si.mText.add(editable);
                        }
                    }
                }
            }
        }

        return si;
    }

    @Override
    public EvernoteEditText getSmartEditTextView() {
        return mCurrentFocussedCell;
    }

    @Override
    public String getViewType() {
        return VIEW_TYPE;
    }

    /**
     * Draws the confirmation background around the table when highlighted; resource 0 clears the
     * background.
     */
    @Override
    public void highlight(final boolean highlight) {
        if (highlight) {
            mTableLyt.setBackgroundResource(R.drawable.editor_view_confirmation);
        } else {
            mTableLyt.setBackgroundResource(0);
        }
    }

    @Override
    public void initSpanManager(final SpanManager spanManager) {
        // Does nothing when no cell has focus. Otherwise the span manager is reset from the
        // focused cell's text over its current selection range.
        if (mCurrentFocussedCell != null) {
            final int end = mCurrentFocussedCell.getSelectionEnd();
            final int start = mCurrentFocussedCell.getSelectionStart();
            spanManager.resetSpans(mCurrentFocussedCell.getText(), start, end);
        }
    }

    @Override
    public KeyResult handleDeleteKeyPress() {
        IRichViewGroup newFocussedView;

        final ViewGroup parent = mParentVG;
        // If the table is the only child, the base class replace swaps it for a view from
        // mDefaultViewFactory. Otherwise the table is removed and focus goes to the last child of
        // the container, which need not be the view that stood before the table.
        if (parent.getChildCount() == 1) {
            newFocussedView = replace(mContext, mParentVG, mDefaultViewFactory);
        } else {
            parent.removeView(getRootView());
            newFocussedView =
                    (IRichViewGroup) parent.getChildAt(parent.getChildCount() - 1).getTag();
        }
        newFocussedView.requestFocus();
        return new KeyResult(true, newFocussedView);
    }

    @Override
    public KeyResult handleEnterKeyPress(RichViewGroupFactory mFactory) {
        IRichViewGroup newFocussedView;
        final ViewGroup parent = mParentVG;
        // childCount holds the index of the last child. If the table is last, for example children
        // [A, table] with index 1, a new default view is appended after it. Otherwise the next
        // sibling is reused, unless it cannot hold text, in which case a new default view is
        // inserted between them.
        final int childCount = parent.getChildCount() - 1;
        final int index = parent.indexOfChild(getRootView());
        if (childCount == index) {
            newFocussedView = mDefaultViewFactory.createNewView(mContext);
            parent.addView(newFocussedView.getRootView(), index + 1);
        } else {
            newFocussedView =
                    (IRichViewGroup) parent.getChildAt(index + 1).getTag();
            if (!newFocussedView.supportsText()) {
                newFocussedView = mDefaultViewFactory.createNewView(mContext);
                parent.addView(newFocussedView.getRootView(), index + 1);
            }
        }
        newFocussedView.requestFocus();
        return new KeyResult(true, newFocussedView);
    }

    @Override
    public void initSpans(SpanManager spanManager, int[] args) {
    }

    @Override
    public boolean supportsImage() {
        return false;
    }

    @Override
    public boolean supportsText() {
        return false;
    }

    @Override
    public boolean supportsDeleteConfirmation() {
        return true;
    }

    @Override
    public boolean supportsViewAddition() {
        return true;
    }

    @Override
    public void requestFocus() {
        // After the base focus request, the listener set on the root view is called by hand as if
        // the root gained focus. Nothing is called when no listener is set.
        super.requestFocus();
        final View view = getRootView();
        final View.OnFocusChangeListener focusListener =
                view.getOnFocusChangeListener();
        if (focusListener != null) {
            focusListener.onFocusChange(getRootView(), true);
        }
    }

    @Override
    public void setNavigationViewVisibility(int visibility) {
        mAboveView.setVisibility(visibility);
    }

    @Override
    public IRichViewGroup split(Context context, ViewGroup parent) {
        // This overload never splits the table; it always returns null.
        return null;
    }

    @Override
    public IRichViewGroup split(Context context, ViewGroup parent,
                                RichViewGroupFactory factory, int xloc) {
        // The table itself is not split. A new view from the factory is inserted directly after
        // the table in the parent and returned.
        final int index = parent.indexOfChild(getRootView()) + 1;
        final IRichViewGroup r = factory.createNewView(context);
        parent.addView(r.getRootView(), index);

        return r;
    }

    /**
     * Finds the cell whose view is the given edit text, compared by identity, and marks both the
     * cell and the table dirty. An undo action is recorded only for a non-empty range with a
     * before text, while the edit text's selection still equals start..end; the current text in
     * that range becomes the after text. break leaves only the inner column loop.
     */
    public void markSelectionDirty(EvernoteEditText edittext, Spannable before, int start, int end) {
        if (mCellSizeMatrix != null) {
            for (int i = 0; i < mCellSizeMatrix.length; i++) {
                for (int j = 0; j < mCellSizeMatrix[i].length; j++) {
                    final CellInfo ci = mCellSizeMatrix[i][j];
                    if (ci.mLyt == edittext) {
                        ci.mTextChanged = true;
                        mTextChanged = true;
                        if (start != end && before != null) {
                            if (edittext.getSelectionStart() == start && edittext.getSelectionEnd() == end) {
                                final Spannable after = (Spannable) edittext.getText().subSequence(start, end);
                                final UndoManager um = mStateManager.getUndoManager();
                                final int parentIdx = mParentVG.indexOfChild(getRootView());
                                if (um != null && um.canRegisterUndos()) {
                                    um.addUndoAction(new UndoActionTableTextReplace(this, parentIdx, i, j, before, after, end, end, start, false));
                                }
                            }
                        }
                        break;
                    }
                }
            }
        }
    }

    public final void parseAndDrawView(final ArrayList<Integer> rowList, final ArrayList<Integer> colList, final ArrayList<CharSequence> texts) {
        try {
            // Unlike the builder in getENML, this parser is left at the default, which is not
            // namespace-aware.
            final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            final DocumentBuilder docBuilder = factory.newDocumentBuilder();
            final Document doc = docBuilder.parse(new ByteArrayInputStream(mXml.getBytes()));

            // The document is kept so that the DOM nodes stored in each CellInfo stay live for
            // getENML.
            mRootDoc = doc;

            final Context context = mRootView.getContext();

            // Columns are neither stretched nor shrunk, so each column takes the width of its
            // content, with each text cell held to at least min_cell_width.
            mTableLyt.setStretchAllColumns(false);
            mTableLyt.setShrinkAllColumns(false);

            try {
                final NodeList list = doc.getElementsByTagName(TABLE);
                final int len = list.getLength();
                if (len > 0) {
                    final Node n = list.item(0);
                    final NamedNodeMap attrs = n.getAttributes();
                    // Only a border attribute exactly equal to "0" turns borders off. mBorder is
                    // never set back to true here.
                    if (attrs != null && attrs.getLength() > 0) {
                        final Node border = attrs.getNamedItem("border");
                        if (border != null && "0".equals(border.getNodeValue())) {
                            mBorder = false;
                        }
                    }
                }
            } catch (Exception e) {
                LOGGER.error("", e);
            }

            // Rows come from the first tbody's children. Without a tbody, they come from the
            // children of whatever element holds the first tr. With no tr at all the method
            // returns early, adding no rows and leaving mCellSizeMatrix as it was.
            final NodeList bodylist = doc.getElementsByTagName(TBODY);

            NodeList rowNodeList = null;

            if (bodylist.getLength() == 0) {
                final NodeList nodelist = doc.getElementsByTagName(TR);
                final int nlen = nodelist.getLength();
                if (nlen == 0) {
                    return;
                }

                final Node firstRow = nodelist.item(0);
                final Node body = firstRow.getParentNode();
                rowNodeList = body.getChildNodes();
            } else {
                final Node body = bodylist.item(0);
                rowNodeList = body.getChildNodes();
            }

            // Saved texts are keyed as "row-col"; for example, row 2, column 0 gives "2-0". The
            // map is built only when rowList is not null, and it reads colList and texts at the
            // same indexes.
            HashMap<String, CharSequence> spanMap = null;
            if (rowList != null) {
                spanMap = new HashMap<>();
                for (int i = 0, len = rowList.size(); i < len; i++) {
                    spanMap.put(String.valueOf(rowList.get(i)) + "-" + String.valueOf(colList.get(i)), texts.get(i));
                }
            }

            final int rowLen = rowNodeList.getLength();
            final List<ArrayList<CellInfo>> rowInfoList = new ArrayList<>();
            // rowIdx counts only tr elements, so whitespace text nodes and other children between
            // rows take no index. colIdx below works the same way for td and th.
            int rowIdx = 0;
            for (int i = 0; i < rowLen; i++) {
                final Node r = rowNodeList.item(i);
                final String rowName = r.getNodeName();
                if (!TR.equalsIgnoreCase(rowName)) {
                    continue;
                }
                final ArrayList<CellInfo> cellInfoList = new ArrayList<>();

                final NodeList colLst = r.getChildNodes();
                final int colLen = colLst.getLength();
                final TableRow tblRow = new TableRow(context);
                // When borders are on, the first row gets the top-left cell drawable and every
                // later row gets the bottom-left one.
                if (rowIdx == 0) {
                    if (mBorder) {
                        tblRow.setBackgroundResource(R.drawable.table_cell_top_left);
                    }
                } else {
                    if (mBorder) {
                        tblRow.setBackgroundResource(R.drawable.table_cell_bottom_left);
                    }
                }

                int colIdx = 0;
                // Created lazily, at most once per row, and shared by that row's cells in
                // extractCellText.
                TransformerFactory tfact = null;
                for (int j = 0; j < colLen; j++) {
                    final Node c = colLst.item(j);
                    final String colName = c.getNodeName();
                    if (!TD.equalsIgnoreCase(colName) &&
                            !TH.equalsIgnoreCase(colName)) {
                        continue;
                    }
                    final FrameLayout frmLyt = new FrameLayout(context);
                    View cellView;
                    // Reset for every cell. The tag handler sets it to false when it meets an
                    // unsupported tag, and so does any conversion failure; it then decides between
                    // the editable cell and the locked cell.
                    mCanDisplayText = true;
                    SpannableStringBuilder ssb;
                    try {
                        if (tfact == null) {
                            tfact = TransformerFactory.newInstance();
                        }

                        // The text includes the cell's own td or th tags. The converter is told to
                        // handle table tags before it converts.
                        final String text = extractCellText(c, tfact);
                        final HtmlToSpannedConverter convertor = new HtmlToSpannedConverter();
                        convertor.setHandleTableTags(true);
                        ssb = (SpannableStringBuilder) convertor.convert(text, new HtmlToSpannedConverter.TagHandler() {
                            @Override
                            public void handleTag(boolean opening, String tag, XmlPullParser parser, Editable output, Stack tagStack) throws SAXException {
                                // For en-media, builds a resource data Uri from the fragment's
                                // account user id, linked flag, note guid and the tag's hash, and
                                // records it as a DraftResource. Because en-media is also in
                                // sUnsupportedTags, the same cell is drawn locked.
                                if ("en-media".equalsIgnoreCase(tag)) {
                                    if (parser != null) {
                                        final String hash = parser.getAttributeValue(null, "hash").trim();
                                        final String mime = parser.getAttributeValue(null, "type").trim();
                                        final Uri uri = EvernoteContract.ResourceDataUris.data(mFragment.getAccount().getUserId(), mFragment.isLinked(), mFragment.getNoteGuid(), hash);
                                        final DraftResource dr = new DraftResource(uri, hash.getBytes(), mime);
                                        if (mTableAttachments == null) {
                                            mTableAttachments = new ArrayList<>();
                                        }
                                        mTableAttachments.add(dr);
                                    }
                                }

                                if (sUnsupportedTags.containsKey(tag)) {
                                    mCanDisplayText = false;
                                }
                            }
                        });
                    } catch (Exception e) {
                        mCanDisplayText = false;
                        ssb = null;
                        LOGGER.error("", e);
                    }
                    CellInfo cinfo;
                    // Text cell path: an ExtendedEvernoteEditText with no background, no line
                    // limit and min_cell_width as its minimum width.
                    if (mCanDisplayText) {
                        final ExtendedEvernoteEditText edittext = new ExtendedEvernoteEditText(context);
                        cellView = edittext;
                        final int WIDTH = (int) mContext.getResources().getDimension(R.dimen.min_cell_width);
                        edittext.setMinimumWidth(WIDTH);
                        edittext.setBackgroundResource(0);
                        edittext.setMaxLines(Integer.MAX_VALUE);
                        edittext.initFilters(false);

                        SpannableStringBuilder savedText = null;
                        // Text saved in the instance state for this row and column replaces the
                        // text converted from the XML.
                        if (rowList != null) {
                            final String key = String.valueOf(rowIdx) + "-" + String.valueOf(colIdx);
                            if (spanMap.containsKey(key)) {
                                savedText = new SpannableStringBuilder(spanMap.get(key));
                            }
                        }

                        final SpannableStringBuilder t = savedText != null ? savedText : ssb;

                        final int end = t.length();
                        // Each encrypted span gets a ClickableSpan over the same range. On click,
                        // the span's current start and end are read from the live editable, since
                        // edits can move them, and that cell becomes mCurrentFocussedCell. The
                        // range is then passed to mRTEWatcher.decryptText; nothing happens without
                        // a watcher.
                        final EvernoteEncryptedTextSpan[] spanlist = t.getSpans(0, end, EvernoteEncryptedTextSpan.class);
                        if (spanlist != null && spanlist.length > 0) {
                            for (final EvernoteEncryptedTextSpan encryptedTextSpan : spanlist) {
                                final int tstart = t.getSpanStart(encryptedTextSpan);
                                final int tend = t.getSpanEnd(encryptedTextSpan);
                                final ClickableSpan cs = new ClickableSpan() {
                                    public void onClick(View v) {
                                        try {
                                            if (mRTEWatcher != null) {
                                                final Editable editable = ((mCurrentFocussedCell = edittext).getText());
                                                final int start = editable.getSpanStart(encryptedTextSpan);
                                                final int end = editable.getSpanEnd(encryptedTextSpan);
                                                mRTEWatcher.decryptText(TableViewGroup.this, encryptedTextSpan, start, end);
                                            }
                                        } catch (Throwable t) {
                                            LOGGER.error("onClick", t);
                                        }
                                    }
                                };
                                t.setSpan(cs, tstart, tend, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                        // setText runs before the listeners and the TextWatcher are added, so
                        // filling the cell neither marks it dirty nor records an undo action.
                        edittext.setText(t);
                        edittext.setSizeChangedListener(mSizeChangedListener);
                        edittext.setOnFocusChangeListener(mFocusChangeListener);
                        edittext.setOnClickListener(mClickListener);
                        edittext.setOnSelectionChangedListner(mInternalSelectionChangedListner);
                        edittext.setCustomSelectionActionModeCallback(mParentCustomSelectionActionModeCallback);

                        // TagInfo links the view to its grid position and its CellInfo. The size
                        // listener and afterTextChanged read it back through getTag.
                        final TagInfo tinfo = new TagInfo();
                        tinfo.mRow = rowIdx;
                        tinfo.mCol = colIdx;
                        cinfo = new CellInfo();
                        tinfo.mCellInfo = cinfo;
                        edittext.setTag(tinfo);
                        cinfo.mLyt = edittext;
                        cinfo.mNode = c;
                        cellInfoList.add(cinfo);

                        edittext.addTextChangedListener(new TextWatcher() {
                            // beforeTextChanged stores the replaced range and the cursor, and
                            // onTextChanged pairs them with the inserted range to build one undo
                            // action per change. mBeforeChange stays null when undo registration
                            // is off, so onTextChanged then records nothing.
                            private Spannable mBeforeChange = null;
                            private Spannable mAfterChange;
                            private int mPosBefore;
                            private int mPosAfter;

                            public void afterTextChanged(Editable s) {
                                try {
                                    // Sets the table-wide and the per-cell dirty flags, and
                                    // forwards the change to an outside watcher when one was set
                                    // with setTextWatcher.
                                    mTextChanged = true;
                                    if (mTextWatcher != null) {
                                        mTextWatcher.afterTextChanged(s);
                                    }

                                    final TagInfo ti = (TagInfo) edittext.getTag();
                                    ti.mCellInfo.mTextChanged = true;
                                } catch (Throwable t) {
                                    LOGGER.error("", t);
                                }
                            }

                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                mBeforeChange = null;
                                final UndoManager um = mStateManager.getUndoManager();
                                if (um != null && um.canRegisterUndos()) {
                                    // Captures the count characters about to be replaced. For
                                    // typing "x" at offset 4 this is the empty range 4..4, and
                                    // mPosBefore is the cursor, 4.
                                    mBeforeChange = (Spannable) s.subSequence(start, start + count);
                                    mPosBefore = Selection.getSelectionEnd(s);
                                }
                            }

                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                mAfterChange = null;
                                final UndoManager um = mStateManager.getUndoManager();
                                if (mBeforeChange != null && um != null && um.canRegisterUndos()) {
                                    // Captures the count newly inserted characters. In the same
                                    // example this is "x", and mPosAfter is 5.
                                    mAfterChange = (Spannable) s.subSequence(start, start + count);
                                    mPosAfter = Selection.getSelectionEnd(s);
                                    final int parentIdx = mParentVG.indexOfChild(getRootView());
                                    // endWithNL is true when the inserted text is empty or its
                                    // last character is not '\n'.
                                    final boolean endWithNL = !(mAfterChange.length() > 0 && mAfterChange.charAt(mAfterChange.length() - 1) == '\n');
                                    um.addUndoAction(new UndoActionTableTextReplace(TableViewGroup.this, parentIdx, tinfo.mRow, tinfo.mCol, mBeforeChange, mAfterChange, mPosBefore, mPosAfter, start, endWithNL));
                                }
                            }
                        });
                    } else {
                        // Locked cell: a lock icon centred in a RelativeLayout. Its TagInfo has no
                        // CellInfo. The cell's mLyt is the outer FrameLayout, which gets the click
                        // listener that shows the unsupported-cell toast.
                        final RelativeLayout rltLyt = new RelativeLayout(mContext);
                        cellView = rltLyt;
                        final ImageView imgvw = new ImageView(mContext);
                        imgvw.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        imgvw.setImageResource(R.drawable.ic_lock_table);
                        final RelativeLayout.LayoutParams rltLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        rltLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        rltLyt.addView(imgvw, rltLayoutParams);

                        final TagInfo ti = new TagInfo();
                        ti.mRow = rowIdx;
                        ti.mCol = colIdx;
                        imgvw.setTag(ti);

                        cinfo = new CellInfo();
                        cinfo.mNode = c;
                        cinfo.mLyt = frmLyt;
                        frmLyt.setOnClickListener(mUnsupportCellClickListener);
                        cellInfoList.add(cinfo);
                    }
                    // Both kinds of cell fill their FrameLayout. Text cells sit at the top and the
                    // lock icon sits in the centre.
                    final FrameLayout.LayoutParams cellParams =
                            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    if (mCanDisplayText) {
                        cellParams.gravity = Gravity.TOP;
                    } else {
                        cellParams.gravity = Gravity.CENTER;
                    }

                    frmLyt.addView(cellView, cellParams);
                    tblRow.addView(frmLyt);

                    // TableRow.addView has already given frmLyt TableRow.LayoutParams, so the cast
                    // holds. colIdx counts cells, not grid columns. In a row "<td
                    // colspan=2/><td/>" the cells get colIdx 0 and 1, and the first spans two
                    // columns.
                    final int colspan = getIntAttr(c, "colspan");
                    if (colspan > 1) {
                        final TableRow.LayoutParams tableParams = (TableRow.LayoutParams) frmLyt.getLayoutParams();
                        tableParams.span = colspan;
                    }
                    colIdx++;
                }
                mTableLyt.addView(tblRow, new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                rowIdx++;
                rowInfoList.add(cellInfoList);
            }

            // The matrix is jagged: row i holds one CellInfo per td or th in that row, in document
            // order.
            mCellSizeMatrix = new CellInfo[rowIdx][];
            for (int i = 0, ilen = mCellSizeMatrix.length; i < ilen; i++) {
                final CellInfo[] ciArr = rowInfoList.get(i).toArray(new CellInfo[0]);
                mCellSizeMatrix[i] = ciArr;
                for (int j = 0, jlen = mCellSizeMatrix[i].length; j < jlen; j++) {
                    mCellSizeMatrix[i][j] = ciArr[j];
                    // With borders on, every cell but the last in its row gets a vertical divider,
                    // and the last cell gets the transparent variant. For text cells the drawable
                    // goes on the parent FrameLayout; for locked cells mLyt already is that
                    // FrameLayout.
                    if (mBorder) {
                        final View frm = mCellSizeMatrix[i][j].mLyt;
                        if (j < mCellSizeMatrix[i].length - 1) {
                            if (frm instanceof EvernoteEditText) {
                                ((ViewGroup) mCellSizeMatrix[i][j].mLyt.getParent()).setBackgroundResource(R.drawable.table_cell_vertical);
                            } else {
                                mCellSizeMatrix[i][j].mLyt.setBackgroundResource(R.drawable.table_cell_vertical);
                            }
                        } else {
                            if (frm instanceof EvernoteEditText) {
                                ((ViewGroup) mCellSizeMatrix[i][j].mLyt.getParent()).setBackgroundResource(R.drawable.table_cell_vertical_transparent);
                            } else {
                                mCellSizeMatrix[i][j].mLyt.setBackgroundResource(R.drawable.table_cell_vertical_transparent);
                            }
                        }
                    }
                }
            }
        } catch (Throwable t) {
            // Any failure is logged, and the rows built before it stay in mTableLyt.
            LOGGER.error("parseAndDrawView", t);
        }
    }

    public void resetToolbar(final EvernoteEditText gainedFocus) {
        // The focused cell must be stored first, because initSpanManager reads
        // mCurrentFocussedCell to sync spans from its selection. The toolbar is cleared and then
        // re-initialised from those spans.
        mCurrentFocussedCell = gainedFocus;
        mToolbarManager.enableTableButton();
        mToolbarManager.clearAllButtons();
        initSpanManager(mSpanManager);
        mSpanManager.initToolbar(mToolbarManager);
    }

    public void setTextWatcher(TextWatcher textWatcher) {
        mTextWatcher = textWatcher;
    }

    /**
     * The entry point for drawing. rowList, colList and texts come from a saved instance and may
     * be null for a fresh load.
     */
    public void setData(final String xml, final ArrayList<Integer> rowList, final ArrayList<Integer> colList, final ArrayList<CharSequence> texts) {
        mXml = xml;
        parseAndDrawView(rowList, colList, texts);
    }

    /**
     * TagInfo class
     */
    public static class TagInfo {
        /**
         * current row position
         */
        public int mRow;

        /**
         * current column position
         */
        public int mCol;

        /**
         * cell information
         */
        public CellInfo mCellInfo;

        /**
         * The private constructor limits TagInfo creation to this class.
         */
        private TagInfo() {
        }
    }

    /**
     * cell information class
     */
    public static class CellInfo {
        /**
         * layout
         */
        public View mLyt;

        /**
         * original height
         */
        public int mOrigHt;

        /**
         * node
         */
        public Node mNode;

        /**
         * text changed?
         */
        public boolean mTextChanged;
    }

    /**
     * extended evernote edit text class
     */
    public static class ExtendedEvernoteEditText extends EvernoteEditText {
        /**
         * Must be set before the view is laid out, because onSizeChanged calls it without a check;
         * parseAndDrawView sets it on every text cell.
         */
        public OnSizeChangedListener mSizeChangedListener;

        /**
         * Constructor
         */
        public ExtendedEvernoteEditText(final Context context) {
            super(context);
        }

        @Override
        public void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // The base class runs first. The listener then syncs the heights of all cells in the
            // row.
            mSizeChangedListener.onSizeChanged(this, w, h, oldw, oldh);
        }

        public void setSizeChangedListener(final OnSizeChangedListener sizeChangedListener) {
            mSizeChangedListener = sizeChangedListener;
        }
    }

    /**
     * on size changed listener class
     */
    public interface OnSizeChangedListener {
        /**
         * on size changed
         */
        void onSizeChanged(final View view, final int w, final int h, final int oldw, final int oldh);
    }

    /**
     * Table R V G saved instance class
     */
    public static class TableRVGSavedInstance extends RVGSavedInstance {
        /**
         * xml
         */
        public String mXml;

        /**
         * row
         */
        public ArrayList<Integer> mRow;

        /**
         * column
         */
        public ArrayList<Integer> mCol;

        /**
         * text
         */
        public ArrayList<CharSequence> mText;

        /**
         * Constructor
         */
        public TableRVGSavedInstance(long id, boolean hasFocus) {
            super(id, hasFocus);
            // Marks the instance as belonging to a table group.
            mViewType = VIEW_TYPE;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            super.writeToParcel(parcel, flags);
            // Layout: base fields, then an int that is -1 when the XML is absent or empty, then
            // the string. Only the -1 case is checked on reading, so an empty string comes back as
            // null.
            if (mXml != null && mXml.length() > 0) {
                parcel.writeInt(mXml.length());
                parcel.writeString(mXml);
            } else {
                parcel.writeInt(-1);
            }
            // Then a count followed by that many triples: row, column, and the text written
            // through an EditTextRVGSavedInstance so its span serialization is reused. A count of
            // 0 means no decrypted cells.
            if (mRow != null && mRow.size() > 0) {
                final int len = mRow.size();
                parcel.writeInt(len);
                for (int i = 0; i < len; i++) {
                    parcel.writeInt(mRow.get(i));
                    parcel.writeInt(mCol.get(i));
                    final EditTextViewGroup.EditTextRVGSavedInstance si = new EditTextViewGroup.EditTextRVGSavedInstance(mViewGroupId, false, mText.get(i), 0);
                    si.writeToParcel(parcel, 0);
                }
            } else {
                parcel.writeInt(0);
            }
        }

        /**
         * Constructor
         */
        public TableRVGSavedInstance(Parcel in) {
            // Reads fields in exactly the order writeToParcel wrote them. Only the text's
            // mSpanText is kept from each nested instance. The lists stay null when the count is
            // 0.
            super(in);
            final int xmlLen = in.readInt();
            if (xmlLen != -1) {
                mXml = in.readString();
            }
            final int count = in.readInt();
            if (count > 0) {
                mRow = new ArrayList<>();
                mCol = new ArrayList<>();
                mText = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    final int row = in.readInt();
                    final int col = in.readInt();
                    final EditTextViewGroup.EditTextRVGSavedInstance si = new EditTextViewGroup.EditTextRVGSavedInstance(in);
                    mRow.add(row);
                    mCol.add(col);
                    mText.add(si.mSpanText);
                }
            }
        }

        /**
         * creator
         */
        public static final Parcelable.Creator CREATOR =
                new Parcelable.Creator() {
                    public TableRVGSavedInstance createFromParcel(Parcel in) {
                        return new TableRVGSavedInstance(in);
                    }

                    public TableRVGSavedInstance[] newArray(int size) {
                        return new TableRVGSavedInstance[size];
                    }
                };
    }

    /**
     * click listener
     */
    public View.OnClickListener mClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // A click on any text cell is reported to the parent listener as a click on
                    // the whole table's root view.
                    if (mParentListener != null) {
                        mParentListener.onClick(getRootView());
                    }
                }
            };

    public ViewGroup mParentVG;
    public ToolbarManager mToolbarManager;
    public SpanManager mSpanManager;
    public NavigationLayout mRootView;
    public View.OnClickListener mParentListener;
    public EvernoteEditText.OnSelectionChangedListner mParentSelectionChangeListener;
    public ActionMode.Callback mParentCustomSelectionActionModeCallback;
    /**
     * Scratch flag for the cell being built in parseAndDrawView; it is written by the converter's
     * tag handler.
     */
    public boolean mCanDisplayText;
    /**
     * Jagged grid of CellInfo built by parseAndDrawView. Undo, redo, getENML, saving and height
     * syncing all index it by the row and column stored in TagInfo.
     */
    public CellInfo[][] mCellSizeMatrix;
    public String mXml;
    public NewNoteFragment mFragment;
    /**
     * Starts true and is set to false only by a border="0" attribute on the first table element.
     */
    public boolean mBorder = true;
    public ArrayList<DraftResource> mTableAttachments;
    public TextWatcher mTextWatcher;
    /**
     * -1 means not measured yet. The first size change stores the gap between a text cell's
     * FrameLayout height and the edit text's own height, and that gap is then used for every cell.
     */
    public int mBaseHeightPadding = -1;

    public View.OnClickListener mUnsupportCellClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shows a long centred toast and tracks an analytics event; locked cells stay
                    // read-only.
                    ToastUtils.showToast(R.string.unsupport_cell_toast, Toast.LENGTH_LONG, Gravity.CENTER);
                    GATracker.trackEvent("internal_android", "unsupported_cell_click", "", 0L);
                }
            };

    public EvernoteEditText.OnSelectionChangedListner mInternalSelectionChangedListner =
            new EvernoteEditText.OnSelectionChangedListner() {
                @Override
                public void OnSelectionChange(View textView, int start, int end) {
                    // Only selection changes from the focused cell reach the parent listener;
                    // changes in other cells are dropped.
                    if (textView == mCurrentFocussedCell) {
                        mParentSelectionChangeListener.OnSelectionChange(textView, start, end);
                    }
                }
            };

    public View.OnFocusChangeListener mFocusChangeListener =
            new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean gainFocus) {
                    try {
                        // Gaining focus makes this cell current and rebuilds the toolbar, while
                        // losing it clears the current cell. The change is then passed on as a
                        // focus change of the root view. With no root listener, only a gain is
                        // reported, and it goes straight to the state manager. Errors are logged
                        // at debug level only.
                        if (gainFocus) {
                            resetToolbar((EvernoteEditText) view);
                        } else {
                            mCurrentFocussedCell = null;
                        }
                        final View rootView = getRootView();
                        View.OnFocusChangeListener listener = rootView.getOnFocusChangeListener();
                        if (listener != null) {
                            listener.onFocusChange(getRootView(), gainFocus);
                        } else {
                            if (gainFocus) {
                                mStateManager.setFocussedRvg(TableViewGroup.this);
                            }
                        }
                    } catch (Throwable t) {
                        LOGGER.debug("onFocusChange", t);
                    }
                }
            };

    public OnSizeChangedListener mSizeChangedListener =
            new OnSizeChangedListener() {
                @Override
                public void onSizeChanged(View view, final int w, final int h, int oldw, int oldh) {
                    try {
                        // Measured once per table, on the first size change of any cell. For
                        // example, a FrameLayout of 50 around an edit text of 40 gives a padding
                        // of 10.
                        if (mBaseHeightPadding == -1) {
                            final ViewGroup parentLyt = (ViewGroup) view.getParent();
                            final int ht = parentLyt.getHeight();
                            mBaseHeightPadding = ht - h;
                        }

                        final TagInfo tinfo = (TagInfo) view.getTag();
                        // An unchanged height leaves the row alone.
                        if (h == oldh) {
                            return;
                        }
                        // The stored height includes the container padding. With padding 10, cells
                        // of height 40 and 70 store 50 and 80, and every cell container in that
                        // row is then set to a minimum height of 80. Locked cells never store a
                        // height, so they are not counted as candidates.
                        mCellSizeMatrix[tinfo.mRow][tinfo.mCol].mOrigHt = h + mBaseHeightPadding;

                        int idx = -1;
                        int maxHeight = -1;
                        for (int i = 0; i < mCellSizeMatrix[tinfo.mRow].length; i++) {
                            if (mCellSizeMatrix[tinfo.mRow][i].mLyt instanceof EvernoteEditText) {
                                if (mCellSizeMatrix[tinfo.mRow][i].mOrigHt > maxHeight) {
                                    maxHeight = mCellSizeMatrix[tinfo.mRow][i].mOrigHt;
                                    idx = i;
                                }
                            }
                        }

                        // idx stays -1 only when the row has no text cell.
                        if (idx == -1) {
                            return;
                        }

                        final int tallestCellParentHt = mCellSizeMatrix[tinfo.mRow][idx].mOrigHt;
                        final ArrayList<View> viewList = new ArrayList<>();
                        // Text cells are sized through their FrameLayout parent; locked cells'
                        // mLyt is already that FrameLayout.
                        for (int i = 0; i < mCellSizeMatrix[tinfo.mRow].length; i++) {
                            View v = mCellSizeMatrix[tinfo.mRow][i].mLyt;
                            if (v instanceof EvernoteEditText) {
                                v = (View) v.getParent();
                            }
                            viewList.add(v);
                        }

                        // Posting to the table's queue applies the minimum heights after the
                        // current size callback returns, rather than inside it.
                        mTableLyt.post(new Runnable() {
                            public void run() {
                                for (final View view : viewList) {
                                    if (view != null) {
                                        try {
                                            view.setMinimumHeight(tallestCellParentHt);
                                            view.requestLayout();
                                        } catch (Throwable t) {
                                            LOGGER.error("", t);
                                        }
                                    }
                                }
                            }
                        });

                    } catch (Throwable t) {
                        LOGGER.error("onSizeChanged", t);
                    }
                }
            };
}
