// Stand-in for Treeview's ua.js (browser detection, www.treeview.net; no registry serves it).
// The pages that OSCAR writes call nothing from it; the stand-in ftiens4.js needs no detection.
