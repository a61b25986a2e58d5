// Stand-in for Treeview's ftiens4.js (www.treeview.net; no registry serves it): only the
// functions that OSCAR's folderTreeLeftFrame page calls. initializeDocument writes the tree
// foldersTree as nested lists of links that open in the frame "content"; the settings
// (USETEXTLINKS, ICONPATH, ...) are not used.
function gFld(description, hreference) { return {text: description, link: hreference, kids: []}; }
function gLnk(optionFlags, description, linkData) { return {text: description, link: linkData, kids: []}; }
function insFld(parentFolder, childFolder) { parentFolder.kids.push(childFolder); return childFolder; }
function insDoc(parentFolder, doc) { parentFolder.kids.push(doc); return doc; }
function treeHTML(node) {
  var html = '<a href="' + node.link + '" target="content">' + node.text + '</a>';
  if (node.kids.length > 0) {
    html += '<ul>';
    for (var i = 0; i < node.kids.length; i++) html += '<li>' + treeHTML(node.kids[i]) + '</li>';
    html += '</ul>';
  }
  return html;
}
function initializeDocument() { document.write(treeHTML(foldersTree)); }
