// Script of the read-only note view. Java calls the global functions below through
// loadUrl("javascript:...") and this script calls back into the objects Java adds with
// addJavascriptInterface: NoteDecryptor, CheckBoxBlockInterface, MediaClickListener, NotePadding.
(function () {
  var CHECKED = 'content://com.obnevio.everconnection.yinxiangprovider/checkboxicon_checked';
  var UNCHECKED = 'content://com.obnevio.everconnection.yinxiangprovider/checkboxicon_unchecked';

  function checkBoxes() {
    return document.querySelectorAll('img.en-todo-checked, img.en-todo-unchecked');
  }

  function cryptButtons() {
    return document.querySelectorAll('button[name="en-crypt"]');
  }

  // Lets each checkbox toggle on tap and reports the change with its position in the note.
  window.initCheckBoxBlocks = function () {
    var boxes = checkBoxes();
    if (window.CheckBoxBlockInterface) {
      CheckBoxBlockInterface.initCheckBoxBlock(boxes.length);
    }
    Array.prototype.forEach.call(boxes, function (box, position) {
      box.onclick = function (event) {
        var checked = box.className !== 'en-todo-checked';
        box.className = checked ? 'en-todo-checked' : 'en-todo-unchecked';
        box.src = checked ? CHECKED : UNCHECKED;
        if (window.CheckBoxBlockInterface) {
          CheckBoxBlockInterface.changeCheckBox(position, checked);
        }
        event.stopPropagation();
      };
    });
  };

  // Puts the content decrypted for block `index` (fetched from NoteDecryptor) in place of its button.
  window.replaceEncryptedBlockAtIndexWithContent = function (index) {
    var button = cryptButtons()[index];
    if (!button || !window.NoteDecryptor) return;
    var content = NoteDecryptor.getDecryptedContent(index);
    if (content === null || content === undefined) return;
    var block = document.createElement('div');
    block.innerHTML = content;
    button.parentNode.replaceChild(block, button);
  };

  // Marks each occurrence of the keywords (a JSON array of words) in the note's text.
  window.highlight = function (keywordsJson) {
    var words = [];
    try { words = JSON.parse(keywordsJson) || []; } catch (e) { return; }
    words = words.filter(function (w) { return w && w.length > 0; });
    if (words.length === 0) return;
    var pattern = new RegExp('(' + words.map(function (w) {
      return w.replace(/[.*+?^${}()|[\]\\]/g, '\\$&');
    }).join('|') + ')', 'gi');
    var walker = document.createTreeWalker(document.body, NodeFilter.SHOW_TEXT, null, false);
    var nodes = [];
    while (walker.nextNode()) nodes.push(walker.currentNode);
    nodes.forEach(function (node) {
      if (!node.parentNode || node.parentNode.nodeName === 'SCRIPT' || node.parentNode.nodeName === 'STYLE') return;
      var text = node.nodeValue;
      pattern.lastIndex = 0;
      if (!pattern.test(text)) return;
      var holder = document.createElement('span');
      holder.innerHTML = text.replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;')
        .replace(pattern, '<span class="en-highlight">$1</span>');
      while (holder.firstChild) node.parentNode.insertBefore(holder.firstChild, node);
      node.parentNode.removeChild(node);
    });
  };

  // Outlines the images that have search hits: regions is an array of {hash, highlights}.
  window.highlightImages = function (regions) {
    (regions || []).forEach(function (region) {
      var images = document.getElementsByName(region.hash);
      Array.prototype.forEach.call(images, function (img) {
        img.className = (img.className ? img.className + ' ' : '') + 'en-image-highlight';
      });
    });
  };

  function bind() {
    Array.prototype.forEach.call(cryptButtons(), function (button, index) {
      button.onclick = function () {
        if (window.NoteDecryptor) {
          NoteDecryptor.decryptContent(button.getAttribute('alt'), index,
              String(button.getAttribute('title')), button.getAttribute('cipher'));
        }
      };
    });
    var position = 0;
    Array.prototype.forEach.call(document.querySelectorAll('img[name], a'), function (el) {
      if (el.nodeName === 'IMG' && /en-todo/.test(el.className)) return;
      var pos = position++;
      el.addEventListener('click', function (event) {
        if (!window.MediaClickListener) return;
        var link = el.nodeName === 'A' ? el : el.closest('a');
        MediaClickListener.onClick(el.nodeName === 'IMG' ? el.src : '', link ? link.href : '', String(pos));
        event.preventDefault();
      });
    });
    if (window.NotePadding) {
      document.body.style.paddingTop = NotePadding.getTopPadding() + 'px';
      document.body.style.paddingBottom = NotePadding.getBottomPadding() + 'px';
      window.addEventListener('scroll', function () { NotePadding.onScroll(); });
    }
  }

  if (document.readyState === 'loading') {
    document.addEventListener('DOMContentLoaded', bind);
  } else {
    bind();
  }
})();
